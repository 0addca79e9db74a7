/*
 * Scrolls a PictureView for 200 ms at a fixed speed, applying each frame only the change since the
 * last one. flingOffsetY holds the distance already applied, and its value at the start is
 * subtracted from the first step. The delta is passed as translateBy's first argument.
 */
package com.ei.hdrphoto.widget;

final class PictureScrollYRunnable implements Runnable {
    final PictureView owner;
    private final float duration;
    private final long startTime;
    private final float speed;

    PictureScrollYRunnable(PictureView picview, long startTime, float speed) {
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
        owner.translateBy(speed * updateTime - owner.flingOffsetY, 0f);
        owner.flingOffsetY = speed * updateTime;
        if (updateTime < duration) {
            owner.handler.post(this);
        }
    }
}
