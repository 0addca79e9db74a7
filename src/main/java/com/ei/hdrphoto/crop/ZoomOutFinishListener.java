/*
 * Ends the crop panel's zoom sequence once the fade completes. It removes the bitmap from the
 * activity's animated image view, lifts the lock set in startZoomInAnimation, and fades the crop
 * view in over 618 ms through showWithAnimation.
 */
package com.ei.hdrphoto.crop;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ei.engine.util.AnimationAdapter;
import com.ei.hdrphoto.R;

final class ZoomOutFinishListener extends AnimationAdapter {
  final CropPanel panel;

  ZoomOutFinishListener(CropPanel panel) {
    this.panel = panel;
  }
  @Override
  public final void onAnimationEnd(Animation animation) {
    // Free the cropping picture
    panel.activity.imageView.setImageBitmap(null);
    panel.activity.setLocked(false);
    Animation animationIn = AnimationUtils.loadAnimation(panel.activity, R.anim.alpha_in);
    animationIn.setDuration(618);
    panel.cropView.showWithAnimation(animationIn);

  }
}
