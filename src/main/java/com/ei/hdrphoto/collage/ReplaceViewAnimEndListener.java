/*
 * Finishes a fade-out by swapping the collage content in contentContainer for the given view,
 * recording that view as pendingBottomView and fading the container back in.
 */
package com.ei.hdrphoto.collage;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class ReplaceViewAnimEndListener
  extends AnimationAdapter
{
  final CollageActivity activity;
  private final View view;
  
  ReplaceViewAnimEndListener(CollageActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    this.activity.contentContainer.removeView(this.activity.collageContent);
    // A null view just removes the collage content, leaving the container empty and
    // pendingBottomView null.
    if (this.view != null) {
      this.activity.contentContainer.addView(this.view);
    }
    this.activity.pendingBottomView = this.view;
    this.activity.contentContainer.startAnimation(this.activity.fadeInAnim);
  }
}
