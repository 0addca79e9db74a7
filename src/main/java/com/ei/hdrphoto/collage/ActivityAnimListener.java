/*
 * Clears the CollageActivity lock once the animation this listener is attached to finishes, after
 * the base adapter's end handling.
 */
package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class ActivityAnimListener
  extends AnimationAdapter
{
  final CollageActivity activity;
  
  ActivityAnimListener(CollageActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    super.onAnimationEnd(animation);
    CollageActivity.setLocked(false);
  }
}
