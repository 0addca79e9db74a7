/*
 * Zooms a PreviewImageView over 200 ms around a fixed pivot by re-posting itself to the view's
 * handler. Unlike the fling and snap animations, it sets an absolute scale each frame rather than
 * applying a step.
 */
package com.ei.hdrphoto.picture.album;

import com.ei.engine.util.LogUtil;

final class ZoomAnimation implements Runnable {

	private final float duration;
	private final long startTime;
	private final float speed;
	private final float startValue;
	private final float pivotX;
	private final float pivotY;
	final PreviewImageView view;

	ZoomAnimation(PreviewImageView view, long startTime,
			float speed, float startValue, float pivotX, float pivotY) {
		this.view = view;
		this.duration = 200F;
		this.startTime = startTime;
		this.speed = speed;
		this.startValue = startValue;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		float deltaTime = Math.min(duration, now - startTime);
		// view.animationLastValue holds the scale added so far: a start of 1.0 and a speed of
		// 0.005 per ms reach 2.0 at 200 ms.
		view.animationLastValue = speed * deltaTime;
		LogUtil.debug(view.animationLastValue + "=============");
		view.scaleAroundPoint(startValue + view.animationLastValue, pivotX,
				pivotY);
		if (deltaTime < duration) {
			view.handler.post(this);
		}
	}
	
}
