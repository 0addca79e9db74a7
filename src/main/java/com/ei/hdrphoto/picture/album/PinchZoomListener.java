/*
 * Turns two-finger moves on the gallery's selected PreviewImageView into zooming around the
 * midpoint of the two fingers. It stores that view and the down event on the gallery. The zoom is
 * relative to the scale the image had when the gesture began.
 */
package com.ei.hdrphoto.picture.album;

import android.view.MotionEvent;
import android.view.View;

final class PinchZoomListener implements View.OnTouchListener {

	/**
	 * Finger distance at the first two-pointer move of a gesture; 0 means it has not been recorded
	 * yet.
	 */
	float lastDistance;
	float baseScale;
	final PreviewGallery gallery;

	PinchZoomListener(PreviewGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		View view1 = this.gallery.getSelectedView();
		if (view1 instanceof PreviewImageView) {
			this.gallery.selectedImage = (PreviewImageView) view1;
			// ACTION_DOWN resets the reference distance and records the starting scale.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				this.lastDistance = 0.0F;
				this.baseScale = this.gallery.selectedImage.getScale();
				this.gallery.lastTouchEvent = motionEvent;
			}

			// Only moves with exactly two pointers are consumed; the rest fall through to the
			// gallery.
			if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				if (motionEvent.getPointerCount() == 2) {
					float fDX = motionEvent.getX(0) - motionEvent.getX(1);
					float fDY = motionEvent.getY(0) - motionEvent.getY(1);
					float fDistance = (float) Math
							.sqrt(fDX * fDX + fDY * fDY);
					float minX = Math.min(motionEvent.getX(0),
							motionEvent.getX(1));
					float minY = Math.min(motionEvent.getY(0),
							motionEvent.getY(1));
					// Midpoint of the two fingers: x values of 100 and 300 give 100 + 100 = 200.
					float fScaleCenterX = minX
							+ Math.abs((motionEvent.getX(0) - motionEvent
									.getX(1)) / 2.0F);
					float fScaleCenterY = minY
							+ Math.abs((motionEvent.getY(0) - motionEvent
									.getY(1)) / 2.0F);
					// The first distance stays fixed for the whole gesture, so the new scale is
					// the base scale times the current distance over the first distance. With base
					// 1.0, a first distance of 200 and a current distance of 300, the scale
					// becomes 1.5.
					if (this.lastDistance == 0.0F) {
						this.lastDistance = fDistance;
					} else {
						float fTimes = fDistance / this.lastDistance;
						this.gallery.selectedImage.scaleAroundPoint(baseScale * fTimes,
								fScaleCenterX, fScaleCenterY);
					}
					return true;
				}
			}
		}
		return false;
	}
	
}
