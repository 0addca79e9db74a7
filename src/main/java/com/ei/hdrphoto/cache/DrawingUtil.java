package com.ei.hdrphoto.cache;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Utility functions used in drawing.
 */
public final class DrawingUtil {
    
	public static Paint createPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The shadow needs software rendering on hardware-accelerated views to appear.
		paint.setShadowLayer(4.0f, 1.2f, 1.2f, Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0f);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		return paint;
	}

	/**
	 * Builds a path through the three corners that follow the corner with the
	 * smallest x + y sum; bounds holds four x,y pairs.
	 */
	public static Path createBoundingPath(float[] bounds) {
		Path path = new Path();
		int index = 0;
		// The corner with the smallest x + y is the top-left on screen; the path starts at the
		// next corner, so its two edges are left out.
		float min = bounds[0] + bounds[1];
		for (int i = 2; i < bounds.length; i += 2) {
			float sum = bounds[i] + bounds[i + 1];
			if (min > sum) {
				min = sum;
				index = i;
			}
		}
		// Indexes wrap modulo 8, so bounds must hold exactly four points. The start x is moved one
		// pixel right.
		path.moveTo(bounds[(index + 2) % 8] + 1, bounds[(index + 2) % 8 + 1]);
		path.lineTo(bounds[(index + 4) % 8], bounds[(index + 4) % 8 + 1]);
		path.lineTo(bounds[(index + 6) % 8], bounds[(index + 6) % 8 + 1]);
		return path;
	}
}
