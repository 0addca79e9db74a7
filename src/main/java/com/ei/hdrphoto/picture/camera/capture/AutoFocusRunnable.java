/*
 * Posted by BracketCapture after a delay; it clears focusDone so the next autofocus callback
 * counts, then starts autofocus with the capture as its callback.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.hardware.Camera;

final class AutoFocusRunnable implements Runnable {
	final BracketCapture controller;
	private final Camera camera;

	AutoFocusRunnable(BracketCapture controller, Camera camera) {
		this.controller = controller;
		this.camera = camera;
	}

	@Override
	public final void run() {
		controller.focusDone = false;
		camera.autoFocus(controller);
	}
}
