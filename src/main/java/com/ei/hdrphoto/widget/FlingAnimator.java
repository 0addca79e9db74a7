/*
 * Animates a short zoom-and-pan on a PictureView. Each run zooms about the image centre to
 * startScale plus scaleSpeed times the elapsed time, capped at 250 ms. It then pans by speed times
 * elapsed time, using the view's focusX/focusY to hold the offset already applied. It reposts
 * itself on the view's handler until the cap is reached.
 */
package com.ei.hdrphoto.widget;

import android.graphics.Matrix;

final class FlingAnimator implements Runnable {

    final PictureView view;

    private final float startScale;

    private final float scaleSpeed;

    private final float speedY;

    private final float speedX;

    private final float maxDuration;

    private final long startTime;

    FlingAnimator(PictureView view, long startTime, float startScale,
            float scaleSpeed, float speedX, float speedY) {
        this.view = view;

        maxDuration = 250;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleSpeed = scaleSpeed;
        this.speedX = speedX;
        this.speedY = speedY;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // The cap makes the last frame land exactly at 250 ms; e.g. startScale 1 and scaleSpeed
        // 0.002 end at 1.5.
        float elapsedTime = Math.min(maxDuration, now - startTime);

        float scale = startScale + scaleSpeed * elapsedTime;
        float centerX = view.imageWidth * view.getScale() / 2
                + view.getMatrixValue(view.supportMatrix, Matrix.MTRANS_X);
        float centerY = view.imageHeight * view.getScale() / 2
                + view.getMatrixValue(view.supportMatrix, Matrix.MTRANS_Y);
        view.zoom(scale, centerX, centerY);

        // Subtracting the stored offset turns the cumulative offset into a per-frame step: speedX
        // 0.4 at 100 ms then 150 ms moves 40 then 20.
        float shiftX = elapsedTime * speedX - view.focusX;
        float shiftY = elapsedTime * speedY - view.focusY;
        view.translateBy(shiftX, shiftY);

        view.focusX = elapsedTime * speedX;
        view.focusY = elapsedTime * speedY;

        if (elapsedTime < maxDuration) {
            view.handler.post(this);
        }
    }
}
