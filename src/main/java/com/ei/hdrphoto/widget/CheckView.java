/*
 * An ImageView that redraws continuously: onDraw requests a new full invalidation after each draw.
 * Both partial invalidate overloads are widened to a full invalidate, so any dirty-rectangle
 * request repaints the whole view.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 每次绘制后都会重新请求绘制的ImageView
 */
public class CheckView extends ImageView {
	public CheckView(Context context) {
		super(context);
	}

	public CheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		super.invalidate();
	}

	@Override
	public void invalidate(Rect dirty) {
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Schedules the next frame from within the current one.
		invalidate();
	}
}
