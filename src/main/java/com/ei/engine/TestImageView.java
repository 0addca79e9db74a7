/*
 * ImageView that prints its current width and height to standard output each time it draws, then
 * draws as usual.
 */
package com.ei.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class TestImageView extends ImageView {
	public Canvas c;
	
	public TestImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		System.out.println("draw - " + getWidth() + " - " + getHeight());
		super.onDraw(canvas);
	}
	
	
}
