/*
 * Scrolls a PictureView for 200 ms at a fixed speed, applying each frame only the change since the
 * last one. flingOffsetX holds the distance already applied, and its value at the start is
 * subtracted from the first step. The delta is passed as translateBy's second argument.
 */
package com.ei.hdrphoto.widget;

final class PictureScrollXRunnable implements Runnable {
    final PictureView owner;
    private final float duration;
    private final long startTime;
    private final float speed;

    PictureScrollXRunnable(PictureView picview, long startTime, float speed) {
        this.owner = picview;
        duration = 200f;
        this.startTime = startTime;
        this.speed = speed;
    }

    @Override
    public final void run() {
        long getTime = System.currentTimeMillis();
        float updateTime = Math.min(duration, getTime - startTime);
        // For example, with speed 0.5, the offset is 20 at 40 ms, and the frame at 60 ms moves 10
        // more.
        owner.translateBy(0f, speed * updateTime - owner.flingOffsetX);
        owner.flingOffsetX = speed * updateTime;
        if (updateTime < duration) {
            owner.handler.post(this);
        }
    }
}
