/*
 * Shutter callback for bracket shots; it keeps its capture but does nothing when the shutter
 * fires.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.hardware.Camera;

final class BracketShutterCallback implements Camera.ShutterCallback {
	final BracketCapture controller;

	BracketShutterCallback(BracketCapture c) {
		controller = c;
	}

	@Override
	public final void onShutter() {
		// nothing to do
	}
}
