/*
 * Draws a bitmap repeating its y1–y2 row band down the bounds. The rows above y1 and from y2 on
 * are kept as top and bottom caps, each stretched to the bounds width. onBoundsChange computes the
 * rectangles and draw paints top cap, tiles, then bottom cap.
 */
package com.ei.engine.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.ei.engine.util.Scale;

public class RepickDrawableV extends BitmapDrawable {

	private int y1 = 0, y2 = 0, bw, bh;
	private boolean fill;

	Rect top;
	Rect src;
	Rect[] dsts;
	Rect bottom;

	public RepickDrawableV(Bitmap bitmap) {
		super(bitmap);
		setTargetDensity(bitmap.getDensity());
		bw = bitmap.getWidth();
		bh = bitmap.getHeight();
	}

	public RepickDrawableV(Bitmap bitmap, int y1, int y2, boolean fill) {
		super(bitmap);
		setTargetDensity(bitmap.getDensity());
		this.y1 = Scale.round(y1);
		this.y2 = Scale.round(y2);
		this.fill = fill;
		bw = bitmap.getWidth();
		bh = bitmap.getHeight();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		Bitmap b = getBitmap();
		if (b == null)
			return;

		// A zero y2 is replaced by the bitmap height, so the band runs to the bottom; caps are
		// only built in the else branch.
		if (y2 == 0) {
			y2 = bh;
		} else {
			if (y1 > 0) {
				top = new Rect(0, 0, bw, y1);
			}
			if (y2 > 0) {
				bottom = new Rect(0, y2, bw, bh);
			}
		}

		src = new Rect(0, y1, bw, y2);

		int ch = y2 - y1;
		int pb = bounds.bottom;
		// Only whole bands are placed. For example bounds.bottom=100 and ch=30 give 3 tiles at y1,
		// y1+30 and y1+60, and the remainder gets no tile.
		int count = pb / ch;
		dsts = new Rect[count];
		int i = 0;
		int step = 0;
		for (i = 0; i < count; i++) {
			// With fill set the tiles stretch to the bounds width; otherwise they keep the bitmap
			// width, while the caps always span the full bounds width.
			dsts[i] = new Rect(0, step + y1, fill ? bounds.right : bw, step
					+ y1 + ch);
			step += ch;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap b = getBitmap();
		Rect r = getBounds();
		if (b == null || src == null)
			return;
		if (top != null)
			canvas.drawBitmap(b, top, new Rect(0, 0, r.right, top.bottom), null);
		for (int i = 0; i < dsts.length; i++) {
			canvas.drawBitmap(b, src, dsts[i], null);
		}
		if (bottom != null) {
			int hhhh = bottom.bottom - bottom.top;
			// The bottom cap is pinned to the bottom of the bounds at its bitmap height.
			canvas.drawBitmap(b, bottom, new Rect(0, r.bottom - hhhh, r.right,
					r.bottom), null);
		}
	}
}
