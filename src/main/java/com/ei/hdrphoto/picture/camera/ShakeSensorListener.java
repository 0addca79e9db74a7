/*
 * Stores |x*y*z| of each three-value reading as the activity's shakeLevel. While the activity is
 * steady and focus is ready, it checks at most once a second whether any axis moved by more than 1
 * since the last sampled reading. If one did, it sets focusFailed and passes the flag to the focus
 * controller.
 */
package com.ei.hdrphoto.picture.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ShakeSensorListener implements SensorEventListener {
    private long lastShakeTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    final CameraActivity activity;

    ShakeSensorListener(CameraActivity activity) {
        super();

        this.activity = activity;

        this.lastShakeTime = 0L;
        this.lastX = 0f;
        this.lastY = 0f;
        this.lastZ = 0f;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        this.activity.shakeLevel = Math.abs(x * y * z);

        if (this.activity.steady) {
            if (!this.activity.focusController.isReady()) {
                return;
            }

            long now = System.currentTimeMillis();

            // lastShakeTime moves only when a shake is found, so once a second has passed with no
            // shake, each reading is compared with the one before it; e.g. x going from 0.2 to 1.5
            // differs by 1.3 and counts.
            if (now - this.lastShakeTime > 1000L) {
                if ((Math.abs(this.lastX - x) > 1.0F) || (Math.abs(this.lastY - y) > 1.0F) ||
                    (Math.abs(this.lastZ - z) > 1.0F)) {
                    this.activity.focusFailed = true;
                    this.activity.focusController.setAutoFocus(this.activity.focusFailed);
                    this.lastShakeTime = now;
                }

                this.lastX = x;
                this.lastY = y;
                this.lastZ = z;
            }
        }
    }
}
