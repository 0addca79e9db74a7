/*
 * Slides a PreviewImageView horizontally for a fixed 100 ms by re-posting itself to the view's
 * handler. The view moves by speed times elapsed time.
 */
package com.ei.hdrphoto.picture.album;

final class SnapAnimation implements Runnable {

	final PreviewImageView view;
	private final float duration;
	private final long startTime;
	private final float speed;

	SnapAnimation(PreviewImageView view, long startTime, float speed) {
		this.view = view;
		this.duration = 100.0F;
		this.startTime = startTime;
		this.speed = speed;
	}
	
	@Override
	public void run() {
		long now = System.currentTimeMillis();
		float deltaTime = Math.min(duration, now - startTime);
		// Only the change since the previous frame is applied, tracked in view.translateLastValue.
		// A speed of 2 per ms ends 200 units from the start.
		view.translateBy(
				speed * deltaTime - view.translateLastValue, 0.0F);
		view.translateLastValue = speed * deltaTime;
		if (deltaTime < duration) {
			view.handler.post(this);
		}
	}
	
}
