package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/**
 * Hides the hint when the panel animation ends.
 */
final class PanelReadyAnimListener
  extends AnimationAdapter
{
  final CollageView collage;
  
  PanelReadyAnimListener(CollageView paramCollageView)
  {
    this.collage = paramCollageView;
  }
  
  public final void onAnimationEnd(Animation paramAnimation)
  {
    super.onAnimationEnd(paramAnimation);
    this.collage.activity.hideHint();
  }
}
