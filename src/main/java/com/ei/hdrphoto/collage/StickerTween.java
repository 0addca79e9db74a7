/*
 * Animates a sticker linearly over 400 ms from its current offset, scaled width and height and
 * rotation to the given targets, using per-millisecond rates fixed at construction. Each run sets
 * the offset, turns the interpolated width and height back into a clamped scale via setScale and
 * sets the rotation. It then reposts itself on the activity's UI handler or, on the last frame,
 * unlocks the activity; every frame requests a redraw.
 */
package com.ei.hdrphoto.collage;

final class StickerTween implements Runnable
{
	/**
	 * Hold the target width and height at construction, then are overwritten each frame with the
	 * interpolated width and height.
	 */
	private float targetX, targetY;
	final PhotoSticker owner;
	private long duration, startTime;
	private float startX, startY, startWidth, startHeight,
		startRotation, rateX, rateY, widthRate, heightRate, rotationRate;
	
	public StickerTween(PhotoSticker me, float x, float y,
			float targetWidth, float targetHeight, float rotation)
	{
		this.owner = me;
		
		this.targetX = targetWidth;
		this.targetY = targetHeight;
		
		this.duration = 400;
		
		this.startX = me.offsetX;
		this.startY = me.offsetY;
		
		this.startWidth = me.scaledWidth;
		this.startHeight = me.scaledHeight;
		
		this.startRotation = me.rotation;
		
		this.startTime = System.currentTimeMillis();
		
		// Rates are change per millisecond, e.g. width 200 to 300 gives 0.25, so the width is 250
		// at 200 ms.
		this.rateX = (x - me.offsetX) / this.duration;
		this.rateY = (y - me.offsetY) / this.duration;
		
		this.widthRate = (targetWidth - me.scaledWidth) / this.duration;
		this.heightRate = (targetHeight - me.scaledHeight) / this.duration;
		this.rotationRate = (rotation - me.rotation) / this.duration;
	}
	
	@Override
	public final void run()
	{
		long now = System.currentTimeMillis();
		
		float dt = (float)Math.min(this.duration, now - this.startTime);
		
		// Offsets are truncated to whole pixels each frame.
		owner.offsetX = (int)(this.startX + (dt * this.rateX));
		owner.offsetY = (int)(this.startY + (dt * this.rateY));
						
		targetX = (int)(this.startWidth + (dt * this.widthRate));
		targetY = (int)(this.startHeight + (dt * this.heightRate));
		
		// The smaller ratio keeps the bitmap inside the interpolated box, as in setTransform.
		float scale1 = targetX / owner.bitmap.getWidth();
		float scale2 = targetY / owner.bitmap.getHeight();
		
		//maximum scale lets the sticker cover 80% of the view width
		owner.maxScale = ((float)owner.view.getWidth() / (float)owner.bitmap.getWidth()) * 0.8F;

		owner.setScale(Math.min(scale1, scale2));
		
		owner.setRotation(this.startRotation + (dt * this.rotationRate));
		
		// At the capped dt of 400 the values equal the targets, apart from pixel truncation and
		// scale clamping.
		if(dt < this.duration)
			CollageActivity.instance.getUiHandler().post(this);
		else
			CollageActivity.setLocked(false);
		
		owner.view.postInvalidate();
	}
}
