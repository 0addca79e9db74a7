/*
 * Main-thread handler that drives the capture sequence through CameraActivity state, keyed by
 * message code. Codes 1, 4, 5 and 10 poll by re-sending themselves (code 4 with no delay) until a
 * condition holds: capture state 1, device steady, save task finished, or a pending capture
 * present. Each then acts on it. Code 2 resets the UI and capture state after a capture, and code
 * 3 refreshes the options panel when it is shown.
 */
package com.ei.hdrphoto.picture.camera;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class CameraHandler extends Handler {

	final CameraActivity activity;

	CameraHandler(CameraActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 1:
			if (this.activity.captureState == 1) {
				activity.stopPreview();
			} else {
				activity.handler.sendEmptyMessageDelayed(1, 10);
			}
			break;

		case 2:
			// Dropping any other queued 2 messages collapses a run of resets into this one.
			removeMessages(2);
			activity.uiController.setEnabled(true);
			activity.stepIndex = 0;

			if (activity.captureState != 1) {
				CameraActivity.clearFocus(this.activity);
				activity.focusIndicator.setVisibility(View.INVISIBLE);
			}

			CameraActivity.resetCaptureState(this.activity);
			activity.zoomBar.setProgress(0);
			break;

		case 3:
			removeMessages(3);

			if (activity.optionsPanel.getVisibility() == View.VISIBLE) {
				activity.updateOptions();
			}

			break;

		// Loops with no delay until the device is steady. Once steady there is no break, so this case
		// falls through into the save-completion check.
		case 4:
			if (!activity.steady) {
				sendEmptyMessage(4);
				break;
			} else {
				removeMessages(4);
				activity.stopPreview();
			}
			// 接着检查保存任务是否完成
		case 5:
			if ((activity.saveTask == null) || (activity.saveTask.getStatus() == AsyncTask.Status.FINISHED)) {
				removeMessages(5);
				activity.finishCapture();
			} else {
				sendEmptyMessageDelayed(5, 10);
			}
			break;
		case 10:
			if (activity.pendingCapture != null) {
				activity.processPending();
			} else {
				activity.handler.sendEmptyMessageDelayed(10, 50);
			}
			break;
		default:
			break;
		}
	}
}
