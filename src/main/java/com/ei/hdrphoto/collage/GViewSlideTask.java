/*
 * Moves a GView horizontally for 200 ms at a fixed rate per millisecond, reposting itself on the
 * view's handler until the time is up.
 */
package com.ei.hdrphoto.collage;

final class GViewSlideTask implements Runnable
{
	final GView view;
	private final float duration, translationRate;
	private final long startTime;
	
	GViewSlideTask(GView view, long startTime, float speed)
	{
		this.view = view;
		duration = 200;
		this.startTime = startTime;
		translationRate = speed;
	}
	
	@Override
	public final void run()
	{
        long now = System.currentTimeMillis();
        
        float dt = (float)Math.min(this.duration, now - this.startTime);
        
        // Steps only by the new total minus the total kept in scrollVelocityY, so the steps sum to
        // rate × elapsed time.
        view.translateBy((dt * this.translationRate) - view.scrollVelocityY, 0);
        
        view.scrollVelocityY = (dt * this.translationRate);
        
        if(dt < this.duration)
            view.handler.post(this);
	}
}
