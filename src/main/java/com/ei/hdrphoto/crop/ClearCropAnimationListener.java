/*
 * Once the crop view's fade ends, clears that animation from the view so the finished animation is
 * no longer attached to it.
 */
package com.ei.hdrphoto.crop;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class ClearCropAnimationListener extends AnimationAdapter {
  
  final CropPanel panel;

  ClearCropAnimationListener(CropPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    panel.cropView.clearAnimation();
  }
}
