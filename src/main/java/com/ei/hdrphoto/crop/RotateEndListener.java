/*
 * Clears busy2 when the rotate animation ends, so the next rotate or flip click is accepted.
 */
package com.ei.hdrphoto.crop;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class RotateEndListener extends AnimationAdapter {
	
	final RotatePanel panel;

	RotateEndListener(RotatePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		this.panel.busy2 = false;
	}
}
