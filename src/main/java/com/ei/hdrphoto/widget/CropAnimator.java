/*
 * Animates the crop frame of an EditCropView over 250 ms. Width, height, left margin and top
 * margin each move linearly from a start value at a per-millisecond speed. Each run computes the
 * elapsed time and applies the new layout params to the frame. It then reposts itself on
 * App.handler until 250 ms have passed, so the last frame lands at start plus speed times 250.
 */
package com.ei.hdrphoto.widget;

import android.widget.RelativeLayout;

import com.ei.hdrphoto.App;

final class CropAnimator implements Runnable {
    final EditCropView cropView;
    private final long startTime;
    private final float startWidth;
    private final float widthSpeed;
    private final RelativeLayout.LayoutParams params;
    private final float startHeight;
    private final float heightSpeed;
    private final float startLeft;
    private final float leftSpeed;
    private final float startTop;
    private final float topSpeed;

    CropAnimator(EditCropView cropView, long startTime, float startWidth, float widthSpeed, RelativeLayout.LayoutParams params, float startHeight, float heightSpeed, float startLeft, float leftSpeed, float startTop, float topSpeed) {
        this.cropView = cropView;
        this.startTime = startTime;
        this.startWidth = startWidth;
        this.widthSpeed = widthSpeed;
        this.params = params;
        this.startHeight = startHeight;
        this.heightSpeed = heightSpeed;
        this.startLeft = startLeft;
        this.leftSpeed = leftSpeed;
        this.startTop = startTop;
        this.topSpeed = topSpeed;
    }

    @Override
    public final void run() {
        // Elapsed time is capped at 250 ms so a late frame cannot overshoot; with startWidth 100
        // and widthSpeed 0.4, the final width is 200.
        float updateTime = Math.min(250f, System.currentTimeMillis() - startTime);
        float width = startWidth + widthSpeed * updateTime;
        // Values are truncated to whole pixels, so intermediate frames can lag by under one pixel.
        params.width = (int) width;
        float height = startHeight + heightSpeed * updateTime;
        params.height = (int) height;
        float left = startLeft + leftSpeed * updateTime;
        params.leftMargin = (int) left;
        float top = startTop + topSpeed * updateTime;
        params.topMargin = (int) top;
        cropView.cropFrame.setLayoutParams(params);
        // Reposting stops once the cap is reached, so the frame at exactly 250 ms is the last one.
        if (updateTime < 250f) {
            App.handler.post(this);
        }
    }
}
