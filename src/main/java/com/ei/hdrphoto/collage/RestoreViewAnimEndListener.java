/*
 * Undoes the replace step: when the fade ends, the captured view leaves contentContainer, the
 * collage content returns, and the container fades in.
 */
package com.ei.hdrphoto.collage;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class RestoreViewAnimEndListener
  extends AnimationAdapter
{
  final CollageActivity activity;
  private final View view;
  
  RestoreViewAnimEndListener(CollageActivity activity)
  {
    this.activity = activity;
    // Taken now, because hideBottomView clears pendingBottomView before the fade ends.
    this.view = activity.pendingBottomView;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    this.activity.contentContainer.removeView(this.view);
    // collageContent must already be detached, since adding a view that still has a parent throws
    // IllegalStateException.
    this.activity.contentContainer.addView(this.activity.collageContent);
    this.activity.contentContainer.startAnimation(this.activity.fadeInAnim);
  }
}
