/*
 * Runnable posted by RetryRunnable that, when run, tells the owner's activity that the device is
 * steady.
 */
package com.ei.hdrphoto.picture.camera;

final class CheckRunnable implements Runnable {
    final RetryRunnable owner;

    CheckRunnable(RetryRunnable owner) {
        super();

        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.onSteady();
    }
}
