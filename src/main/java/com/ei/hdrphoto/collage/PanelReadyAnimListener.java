/*
 * Once its animation completes, calls hideHint on the activity reached through its CollageView,
 * after the base end handling.
 */
package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class PanelReadyAnimListener
  extends AnimationAdapter
{
  final CollageView collage;
  
  PanelReadyAnimListener(CollageView collage)
  {
    this.collage = collage;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    super.onAnimationEnd(animation);
    this.collage.activity.hideHint();
  }
}
