/*
 * Listens for the swap bounce animation of CollageTemplateLayout; when it ends, the activity lock
 * set by finishDrag is released.
 */
package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class CollageLayoutAnimListener
  extends AnimationAdapter
{
  final CollageTemplateLayout layout;
  
  CollageLayoutAnimListener(CollageTemplateLayout layout)
  {
    this.layout = layout;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    super.onAnimationEnd(animation);
    CollageActivity.setLocked(false);
  }
}
