/*
 * Only clears the CollageActivity lock when the animation this listener is attached to finishes.
 */
package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class PanelAnimEndListener
  extends AnimationAdapter
{
	final CollageView collage;
	
	PanelAnimEndListener(CollageView collage)
	{
		this.collage = collage;
	}
	
	public void onAnimationEnd(Animation animation)
	{
	    CollageActivity.setLocked(false);
  }
}
