/*
 * Slides a PictureView horizontally over a given duration by calling zoomToFit each frame. x moves
 * linearly from startX at speedX per millisecond, while y and scale stay fixed. The runnable
 * reposts itself on the view's handler until the elapsed time reaches duration.
 */
package com.ei.hdrphoto.widget;

final class PictureFlingRunnable implements Runnable {
    final PictureView owner;
    private final float duration;
    private final long startTime;
    private final float startX;
    private final float speedX;
    private final float fixedY;
    private final float fixedScale;

    PictureFlingRunnable(PictureView picview, float duration, long startTime, float startX, float speedX, float fixedY, float fixedScale) {
        this.owner = picview;
        this.duration = duration;
        this.startTime = startTime;
        this.startX = startX;
        this.speedX = speedX;
        this.fixedY = fixedY;
        this.fixedScale = fixedScale;
    }

    @Override
    public final void run() {
        long currentTime = System.currentTimeMillis();
        // Elapsed time is capped at duration; for example, duration 300, startX 0 and speedX 0.5
        // end exactly at x 150.
        float updateTime = Math.min(duration, currentTime - startTime);
        float x = startX + speedX * updateTime;
        owner.zoomToFit(x, fixedY, fixedScale);
        if (updateTime < duration) {
            owner.handler.post(this);
        }
    }
}
