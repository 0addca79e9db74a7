/*
 * After the base end handling, calls hideHintInvisible on the activity reached through the
 * CollageView it was built with.
 */
package com.ei.hdrphoto.collage;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class PanelNextAnimListener
  extends AnimationAdapter
{
	final CollageView collage;
	
	PanelNextAnimListener(CollageView collage)
	{
		this.collage = collage;
	}
	
	public void onAnimationEnd(Animation animation)
	{
		super.onAnimationEnd(animation);
		this.collage.activity.hideHintInvisible();
	}
}
