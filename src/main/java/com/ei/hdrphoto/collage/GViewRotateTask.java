/*
 * Moves a GView vertically for 200 ms at a fixed rate per millisecond, reposting itself on the
 * view's handler until the time is up.
 */
package com.ei.hdrphoto.collage;

final class GViewRotateTask implements Runnable
{
	final GView view;
	private final float duration, rotationRate;
	private final long startTime;
	
	GViewRotateTask(GView view, long startTime, float rotation)
	{
		this.view = view;
		this.duration = 200;
		this.startTime = startTime;
		rotationRate = rotation;
	}
	
	@Override
	public final void run()
	{
        long now = System.currentTimeMillis();
        
        // Elapsed time is capped at 200 ms, so the last frame lands exactly on rate × 200.
        float dt = (float)Math.min(this.duration, now - this.startTime);
        
        // Steps by the new total minus the total stored in scrollVelocityX, e.g. rate 0.5 at 120
        // ms after 40 already moved gives a step of 20.
        view.translateBy(0, (dt * this.rotationRate) - view.scrollVelocityX);
        
        view.scrollVelocityX = (dt * this.rotationRate);
        
        if(dt < this.duration)
            view.handler.post(this);
	}
}
