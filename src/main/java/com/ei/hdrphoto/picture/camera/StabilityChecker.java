/*
 * Runnable that re-posts itself every 300 ms, recording the new level, while shakeLevel has
 * changed by more than 1 since the last check. Once it settles, it calls onSteady. isRunning stays
 * true from the first run until then.
 */
package com.ei.hdrphoto.picture.camera;

final class StabilityChecker implements Runnable {

	final CameraActivity activity;
	private boolean running;

	StabilityChecker(CameraActivity activity) {
		super();

		this.activity = activity;
		this.running = false;
	}

	@Override
	public final void run() {
		this.running = true;

		if (Math.abs(this.activity.shakeLevel - this.activity.lastShakeLevel) > 1.0F) {
			this.activity.lastShakeLevel = this.activity.shakeLevel;

			this.activity.handler.postDelayed(this, 300L);
		} else {
			this.activity.onSteady();
			this.running = false;
		}
	}

	public final boolean isRunning() {
		return running;
	}
}
