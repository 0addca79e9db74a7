/*
 * Posted with a delay by BracketCapture when autofocus is off; when run, it fires the next bracket
 * shot through takeShot.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.hardware.Camera;

final class RetakeRunnable implements Runnable {
	final BracketCapture controller;
	private final Camera camera;

	RetakeRunnable(BracketCapture controller, Camera camera) {
		this.controller = controller;
		this.camera = camera;
	}

	@Override
	public final void run() {
		controller.takeShot(camera);
	}
}
