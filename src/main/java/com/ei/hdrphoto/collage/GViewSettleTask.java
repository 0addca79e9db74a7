/*
 * Animates x from startX at speedX per millisecond over 250 ms, calling scaleAt with a fixed
 * targetY and rotation each frame and reposting itself on the view's handler until fitWithinBounds
 * runs once at the end.
 */
package com.ei.hdrphoto.collage;

final class GViewSettleTask implements Runnable
{
	final GView view;
	private final float duration, startX, speedX, targetY, targetRotation;
	private final long startTime;
	
	GViewSettleTask(GView view, long startTime, float x, float rate, float targetY, float targetRotation)
	{
		this.view = view;	
		this.duration = 250;
		this.startTime = startTime;
		this.startX = x;
		this.speedX = rate;
		this.targetY = targetY;
		this.targetRotation = targetRotation;
	}
	
	@Override
	public final void run()
	{
        long now = System.currentTimeMillis();
        
        // The cap makes the final frame land exactly on startX + 250 × speedX, e.g. 1 + 250 ×
        // 0.002 = 1.5.
        float dt = (float)Math.min(this.duration, now - this.startTime);
        
        float currentX = this.startX + (dt * this.speedX);
        
        view.scaleAt(currentX, targetY, targetRotation);
        		        
        if(dt < this.duration)
            view.handler.post(this);
        else
        	view.fitWithinBounds();
	}
}
