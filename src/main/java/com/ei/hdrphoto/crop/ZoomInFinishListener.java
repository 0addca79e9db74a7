/*
 * When the crop panel's zoom-in move ends, starts the fade that brings back its picture and crop
 * view.
 */
package com.ei.hdrphoto.crop;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class ZoomInFinishListener extends AnimationAdapter {
  final CropPanel panel;

  ZoomInFinishListener(CropPanel panel) {
    this.panel = panel;
  }
  @Override
  public final void onAnimationEnd(Animation animation) {
    panel.startZoomOutAnimation();
  }
}
