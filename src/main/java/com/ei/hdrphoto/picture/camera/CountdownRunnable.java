/*
 * Self-rescheduling countdown step: each run ticks the activity's countdown and, while seconds
 * remain, posts itself again one second later on the activity's handler; at zero it calls
 * onCountdownFinished instead.
 */
package com.ei.hdrphoto.picture.camera;

final class CountdownRunnable
    implements Runnable
{

    final CameraActivity activity;
    private boolean running;

    @Override
    public final void run()
    {
        running = true;
        activity.countdown.tick();
        if(activity.countdown.getSeconds() > 0)
        {
            activity.handler.postDelayed(this, 1000L);
        } else
        {
            activity.onCountdownFinished();
            // running is cleared only after the finish callback, so it stays true across every
            // pending tick.
            running = false;
        }
    }

    public final boolean isRunning()
    {
        return running;
    }

    CountdownRunnable(CameraActivity cameraactivity)
    {
        activity = cameraactivity;
        running = false;
    }
}
