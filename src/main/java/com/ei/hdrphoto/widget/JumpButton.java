/*
 * Image button that plays a short grow-from-centre scale animation on every click and then
 * forwards the click to a listener supplied by outside code. It registers itself as its own click
 * listener, so the animation always starts before the outside listener runs.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class JumpButton extends ImageView implements View.OnClickListener {
	private ScaleAnimation jumpAnimation;
	ScaleAnimation returnAnimation;
	private OnClickListener clickListener;

	private float maxScale = 1.3f;
	private float minScale = 1.0f;

	public JumpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scales from 1.0 to 1.3 about the view's centre over 150 ms, and fill-after keeps the
		// enlarged size once the animation ends.
		jumpAnimation = new ScaleAnimation(minScale, maxScale, minScale, maxScale, ScaleAnimation.RELATIVE_TO_SELF, .5f,
				ScaleAnimation.RELATIVE_TO_SELF, .5f);
		jumpAnimation.setDuration(150);
		jumpAnimation.setFillAfter(true);
		
		jumpAnimation.setAnimationListener(new JumpAnimationListener(this));
		
		returnAnimation = new ScaleAnimation(maxScale, minScale, maxScale, minScale, ScaleAnimation.RELATIVE_TO_SELF, .5f,
				ScaleAnimation.RELATIVE_TO_SELF, .5f);
		returnAnimation.setDuration(150);
		returnAnimation.setFillAfter(true);
		
		// Goes through super because the overridden setter below only stores a listener and would
		// not register this view for clicks.
		super.setOnClickListener(this);
		
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The outside listener is kept here and called from onClick after the animation starts;
		// with null the click is simply not forwarded.
		this.clickListener = l;
	}

	@Override
	public void onClick(View v) {
		startAnimation(jumpAnimation);
		if(clickListener != null)
			clickListener.onClick(v);
	}

}
