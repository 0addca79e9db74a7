/*
 * Draws a bitmap stretched to the bounds height, repeating the x1–x2 column band across the width.
 * The columns left of x1 and from x2 onward keep their width, as caps on each side. onBoundsChange
 * computes the rectangles and draw paints left cap, tiles, then right cap.
 */
package com.ei.engine.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.ei.engine.util.Scale;

public class RepickDrawableH extends BitmapDrawable {

	private int x1 = 0, x2 = 0;

	Rect left;
	Rect src;
	Rect[] dsts;
	Rect right;

	public RepickDrawableH(Bitmap bitmap) {
		super(bitmap);
		setTargetDensity(bitmap.getDensity());
	}

	public RepickDrawableH(Bitmap bitmap, int x1, int x2) {
		super(bitmap);
		this.x1 = Scale.round(x1);
		this.x2 = Scale.round(x2);
		setTargetDensity(bitmap.getDensity());
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		Bitmap b = getBitmap();
		if (b == null)
			return;

		// A zero x2 is replaced by the bitmap width, so the band runs to the right edge; caps are
		// only built in the else branch.
		if (x2 == 0) {
			x2 = b.getWidth();
		} else {
			if (x1 > 0) {
				left = new Rect(0, 0, x1, b.getHeight());
			}
			if (x2 > 0) {
				right = new Rect(x2, 0, b.getWidth(), b.getHeight());
			}
		}

		src = new Rect(x1, 0, x2, b.getHeight());

		int cw = x2 - x1;
		int pr = bounds.right;
		// Only whole bands are placed. For example bounds.right=100 and cw=30 give 3 tiles
		// starting at x1, and the remainder gets no tile.
		int count = pr / cw;
		dsts = new Rect[count];
		int step = 0;
		for (int i = 0; i < count; i++) {
			dsts[i] = new Rect(step + x1, 0, step + x1 + cw, bounds.bottom);
			step += cw;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap b = getBitmap();
		Rect r = getBounds();
		if (b == null || src == null)
			return;
		if (left != null)
			canvas.drawBitmap(b, left, new Rect(0, 0, left.right, r.bottom),
					null);
		for (int i = 0; i < dsts.length; i++) {
			canvas.drawBitmap(b, src, dsts[i], null);
		}
		if (right != null) {
			int wwww = right.right - right.left;
			// The right cap is pinned to the right edge of the bounds at its bitmap width.
			canvas.drawBitmap(b, right, new Rect(r.right - wwww, 0, r.right,
					r.bottom), null);
		}
	}
}
