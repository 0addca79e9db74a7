/*
 * Forwards the camera's shutter event to the single-shot capture's activity, if one is set.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.hardware.Camera;

final class SingleShotShutterCallback implements Camera.ShutterCallback {
	final SingleShotCapture controller;

	SingleShotShutterCallback(SingleShotCapture c) {
		controller = c;
	}

	@Override
	public final void onShutter() {
		if (controller.activity != null) {
			controller.activity.onShutter();
		}
	}
}
