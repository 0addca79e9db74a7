/*
 * While a drag is active, calls CollageView.markUnsaved and forwards ScrollView touches to the
 * drag listener; otherwise it returns false, so the ScrollView handles them.
 */
package com.ei.hdrphoto.collage;

import android.view.MotionEvent;
import android.view.View;

final class ScrollTouchListener implements View.OnTouchListener {

	final CollageLayout owner;

	ScrollTouchListener(CollageLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean result = false;

		if (owner.dragging) {
			CollageView.markUnsaved();
			result = owner.dragListener.onTouch(v, event);
		}

		return result;
	}
}
