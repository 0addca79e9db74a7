/*
 * Thread that runs CameraActivity.startup, so that work stays off the thread that calls start.
 */
package com.ei.hdrphoto.picture.camera;

final class StartupThread extends Thread {
    final CameraActivity activity;

    StartupThread(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        this.activity.startup();
    }
}
