package com.ei.hdrphoto.crop;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/** Animation listener for removing animation from the image view. */
final class ClearImageAnimationListener extends AnimationAdapter {
  final CropPanel panel;

  ClearImageAnimationListener(CropPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // Removes the finished fade from the preview so later animations start from a plain state.
    panel.previewImage.clearAnimation();
  }
}
