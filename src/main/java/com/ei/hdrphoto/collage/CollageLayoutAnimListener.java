package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/**
 * Releases the activity lock that finishDrag sets when the swap bounce animation ends.
 */
final class CollageLayoutAnimListener
  extends AnimationAdapter
{
  final CollageLayout2 layout;
  
  CollageLayoutAnimListener(CollageLayout2 paramCollageLayout2)
  {
    this.layout = paramCollageLayout2;
  }
  
  public final void onAnimationEnd(Animation paramAnimation)
  {
    super.onAnimationEnd(paramAnimation);
    CollageActivity.setLocked(false);
  }
}
