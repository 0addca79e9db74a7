/*
 * Clears the rotate panel's busy2 flag when the grow-back animation after a flip ends, unlocking
 * rotate and flip.
 */
package com.ei.hdrphoto.crop;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class ClearLockListener extends AnimationAdapter {
	
	final RestoreBitmapListener parent;

	ClearLockListener(RestoreBitmapListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.parent.panel.busy2 = false;
	}
}
