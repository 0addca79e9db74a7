/*
 * Receives the camera's autofocus result and updates the shared CameraActivity state. It beeps on
 * success when a tone generator exists, records any failure in focusFailed, hides the focus
 * indicator and clears focus. It then passes the failure flag on to the focus controller.
 */
package com.ei.hdrphoto.picture.camera;

import android.hardware.Camera;
import android.media.ToneGenerator;
import android.view.View;

final class AutoFocusListener implements Camera.AutoFocusCallback {

    final CameraActivity activity;

    AutoFocusListener(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {

        if ((success) && (this.activity.toneGenerator != null)) {
            // 对焦成功，提示一个音
            this.activity.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }

        this.activity.focusFailed = !success;
        this.activity.focusIndicator.setVisibility(View.INVISIBLE);

        CameraActivity.clearFocus(this.activity);
        // Runs after focusFailed is assigned, so the controller receives this result's flag.
        this.activity.focusController.setAutoFocus(this.activity.focusFailed);
    }
}
