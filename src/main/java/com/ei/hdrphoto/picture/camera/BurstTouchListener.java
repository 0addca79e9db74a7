/*
 * Handles touches on the shutter button while the activity is in mode 3, the mode logged as burst.
 * A press clears focus, restarts the stability checker with ready false and starts the burst. A
 * release stops the checker, marks it ready and refreshes the UI. Touches on the shutter are
 * consumed in every mode, and touches on other views are not.
 */
package com.ei.hdrphoto.picture.camera;

import android.view.MotionEvent;
import android.view.View;

import com.ei.hdrphoto.R;
import com.umeng.analytics.MobclickAgent;

final class BurstTouchListener implements View.OnTouchListener {

    final CameraActivity activity;

    BurstTouchListener(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        switch (view.getId()) {
            case R.id.btn_shutter:
                if (this.activity.cameraMode == 3) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        this.activity.focusIndicator.setVisibility(View.INVISIBLE);
                        CameraActivity.clearFocus(this.activity);
                        this.activity.shutterButton.setPressed(true);
                        // Removing any queued checker before posting keeps only one instance of it
                        // scheduled.
                        this.activity.handler.removeCallbacks(this.activity.stabilityChecker);
                        MobclickAgent.onEvent(this.activity, "camera_mode_count", "burst");
                        this.activity.stabilityChecker.ready = false;
                        this.activity.handler.post(this.activity.stabilityChecker);

                        this.activity.startBurst();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.activity.shutterButton.setPressed(false);
                        this.activity.handler.removeCallbacks(this.activity.stabilityChecker);
                        this.activity.stabilityChecker.ready = true;
                        this.activity.refreshUi();
                    }
                }

                return true;
            default:
                break;
        }

        return false;
    }
}
