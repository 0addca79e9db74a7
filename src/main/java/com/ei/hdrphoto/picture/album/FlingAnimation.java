/*
 * Runs a vertical fling on a PreviewImageView by re-posting itself to the view's handler until the
 * duration has passed. The view moves linearly with elapsed time.
 */
package com.ei.hdrphoto.picture.album;

final class FlingAnimation implements Runnable {

	private final float duration;
	private final long startTime;
	private final float speed;
	final PreviewImageView view;

	FlingAnimation(PreviewImageView view, float duration, long startTime, float speed) {
		this.view = view;
		this.duration = duration;
		this.startTime = startTime;
		this.speed = speed;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		float deltaTime = Math.min(duration, now - startTime);
		// Only the change since the last frame is applied, because view.animationLastValue holds
		// the offset this fling has already moved.
		view.translateBy(0,
				speed * deltaTime - view.animationLastValue);
		view.animationLastValue = speed * deltaTime;
		if (deltaTime < duration) {
			view.handler.post(this);
		}
	}
	
}
