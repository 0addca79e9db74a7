/*
 * When run, refreshes the preview if ready is set; otherwise it posts a CheckRunnable that reports
 * the activity steady. ready starts false.
 */
package com.ei.hdrphoto.picture.camera;

final class RetryRunnable implements Runnable {
    final CameraActivity activity;
    boolean ready;

    RetryRunnable(CameraActivity activity) {
        super();

        this.activity = activity;
        this.ready = false;
    }

    @Override
    public final void run() {
        if (this.ready) {
            CameraActivity.refreshPreview(this.activity);
        } else {
            this.activity.handler.post(new CheckRunnable(this));
        }
    }
}
