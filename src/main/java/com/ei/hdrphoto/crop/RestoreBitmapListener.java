/*
 * Runs when the flip's shrink animation ends. It refreshes the picture and installs the flipped
 * overlay, but only if an overlay already exists. It then starts the grow-back animation, and
 * ClearLockListener clears busy2 when that animation ends.
 */
package com.ei.hdrphoto.crop;

import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;
import com.ei.hdrphoto.MainActivity;

final class RestoreBitmapListener extends AnimationAdapter {
	
	final RotatePanel panel;
	private final Bitmap previousBitmap;
	
	RestoreBitmapListener(RotatePanel panel, Bitmap bitmap) {
		this.panel = panel;
		this.previousBitmap = bitmap;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		this.panel.activity.refreshPicture();
		
		MainActivity mainActivity = this.panel.activity;
		if (mainActivity.overlayBitmap != null) {
			mainActivity.overlayBitmap = this.previousBitmap;
		}
		this.panel.activity.getPictureView().startAnimation(
				this.panel.createAnimation(false, new ClearLockListener(this)));
	}
}
