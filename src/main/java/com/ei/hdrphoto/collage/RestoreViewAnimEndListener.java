package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/**
 * Reverses ReplaceViewAnimEndListener: removes the pending view and puts the collage content back.
 */
final class RestoreViewAnimEndListener
  extends AnimationAdapter
{
  final CollageActivity activity;
  
  RestoreViewAnimEndListener(CollageActivity paramCollageActivity)
  {
    this.activity = paramCollageActivity;
  }
  
  public final void onAnimationEnd(Animation paramAnimation)
  {
    this.activity.contentContainer.removeView(this.activity.pendingBottomView);
    this.activity.contentContainer.addView(this.activity.collageContent);
    this.activity.contentContainer.startAnimation(this.activity.fadeInAnim);
  }
}
