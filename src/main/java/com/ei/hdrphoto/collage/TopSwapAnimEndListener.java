/*
 * Finishes a bottom-bar fade-out by replacing bottomView in bottomHolder with the given view,
 * fading bottomBar in and keeping the replaced view as previousBottomView.
 */
package com.ei.hdrphoto.collage;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class TopSwapAnimEndListener
  extends AnimationAdapter
{
  final CollageActivity activity;
  private final View view;
  
  TopSwapAnimEndListener(CollageActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    this.activity.bottomHolder.removeView(this.activity.bottomView);
    if (this.view != null) {
      this.activity.bottomHolder.addView(this.view);
    }
    this.activity.bottomBar.startAnimation(this.activity.fadeInAnim);
    this.activity.previousBottomView = this.activity.bottomView;
    this.activity.bottomView = this.view;
    // Clears any listener on slideOutAnim, so its next run ends without a callback unless a new
    // listener is set.
    this.activity.slideOutAnim.setAnimationListener(null);
  }
}
