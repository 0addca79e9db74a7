package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/**
 * Releases the activity lock when the attached animation ends.
 */
final class ActivityAnimListener
  extends AnimationAdapter
{
  final CollageActivity activity;
  
  ActivityAnimListener(CollageActivity paramCollageActivity)
  {
    this.activity = paramCollageActivity;
  }
  
  public final void onAnimationEnd(Animation paramAnimation)
  {
    super.onAnimationEnd(paramAnimation);
    CollageActivity.setLocked(false);
  }
}
