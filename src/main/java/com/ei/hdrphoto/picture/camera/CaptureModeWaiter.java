/*
 * Waits through AsyncWait polling until the focus controller reports ready. It then resets the UI
 * controller, refreshes the preview and prepares the current camera mode. Every mode except 6 logs
 * an analytics event, and then the code enables the shutter, starts HDR if it is not ready, starts
 * the timer or schedules the stability checker, as that mode needs.
 */
package com.ei.hdrphoto.picture.camera;

import com.ei.engine.util.AsyncWait;
import com.umeng.analytics.MobclickAgent;

final class CaptureModeWaiter extends AsyncWait {
	final CameraActivity activity;

	CaptureModeWaiter(CameraActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final void onCompleted() {
		this.activity.uiController.reset();
		CameraActivity.refreshPreview(this.activity);
		switch (this.activity.cameraMode) {
		case 0:
			MobclickAgent.onEvent(this.activity, "camera_mode_count", "normal");
			this.activity.refreshUi();
			break;
		case 1:
			MobclickAgent.onEvent(this.activity, "camera_mode_count", "hdr");
			if (!this.activity.hdrReady) {
				this.activity.startHdr();
			}

			this.activity.shutterButton.setEnabled(true);
			break;
		case 2:
			MobclickAgent.onEvent(this.activity, "camera_mode_count", "stabilization");
			this.activity.shutterButton.setEnabled(true);
			this.activity.refreshUi();
			break;
		case 3:
			MobclickAgent.onEvent(this.activity, "camera_mode_count", "burst");
			// In mode 3 the shutter is not enabled here; the checker is posted after 10 ms only
			// when it is not already marked ready.
			if (!this.activity.stabilityChecker.ready) {
				this.activity.handler.postDelayed(this.activity.stabilityChecker, 10);
			}
			break;
		case 4:
			MobclickAgent.onEvent(this.activity, "camera_mode_count", "timer");
			this.activity.shutterButton.setEnabled(true);
			this.activity.timerController.start();
			this.activity.refreshUi();
			break;
		case 5:
			MobclickAgent.onEvent(this.activity, "camera_mode_count", "frame");
			this.activity.refreshUi();
			break;
		case 6:
			this.activity.shutterButton.setSelected(false);
			this.activity.refreshUi();
			break;
		default:
			break;
		}
	}

	@Override
	protected final boolean isCompleted() {
		// AsyncWait starts polling in its constructor, before activity is assigned here.
		return this.activity != null && this.activity.focusController.isReady();
	}
}
