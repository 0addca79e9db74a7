/*
 * Finishes a title slide-out by replacing titleView in titleContainer with the given view, sliding
 * titleOverlay back in and keeping the replaced view as previousTitleView.
 */
package com.ei.hdrphoto.collage;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class SwapAnimEndListener
  extends AnimationAdapter
{
  final CollageActivity activity;
  private final View view;
  
  SwapAnimEndListener(CollageActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    this.activity.titleContainer.removeView(this.activity.titleView);
    // A null view leaves the container empty and makes titleView null for the next swap.
    if (this.view != null) {
      this.activity.titleContainer.addView(this.view);
    }
    this.activity.titleOverlay.startAnimation(this.activity.slideInAnim);
    this.activity.previousTitleView = this.activity.titleView;
    this.activity.titleView = this.view;
  }
}
