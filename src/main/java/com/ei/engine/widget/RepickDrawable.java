/*
 * Draws a bitmap cut at x1/x2 and y1/y2 into corners, edges and a centre, keeping corners at
 * bitmap size and repeating edge and centre pieces to fill the bounds instead of stretching them.
 * onBoundsChange builds the pieces and draw paints them, so bounds must be set before drawing.
 */
package com.ei.engine.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.ei.engine.util.Scale;

import java.util.ArrayList;
import java.util.List;

public class RepickDrawable extends BitmapDrawable {

	private Bitmap bm;
	private int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

	/**
	 * Parallel arrays: src[i] is the bitmap region painted into dst[i]. Both are rebuilt on each
	 * bounds change.
	 */
	private Rect[] dst;
	private Rect[] src;

	/**
	 * Parameters come in the order x1, x2, y1, y2, and each is passed through Scale.round before
	 * storing.
	 */
	public RepickDrawable(Bitmap bitmap, int x1, int x2, int y1, int y2) {
		super(bitmap);
		this.setTargetDensity(bitmap.getDensity());
		bm = bitmap;
		this.x1 = Scale.round(x1);
		this.x2 = Scale.round(x2);
		this.y1 = Scale.round(y1);
		this.y2 = Scale.round(y2);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		if (bm == null)
			return;

		List<Rect> src = new ArrayList<Rect>();
		List<Rect> dst = new ArrayList<Rect>();

		int bw = bm.getWidth();
		int bh = bm.getHeight();

		int dw = bounds.right - bounds.left;
		int dh = bounds.bottom - bounds.top;

		int sw = x1;
		int sh = y1;

		int cw = x2 - x1;
		int ch = y2 - y1;

		// A zero-width centre (x2 == x1) runs to the bitmap's right edge; the same rule applies to
		// a zero height below.
		if (cw == 0)
			cw = bw - sw;

		if (ch == 0)
			ch = bh - sh;

		int xads = dw - sw;
		int xbds = bw - sw - cw;
		int x = sw;
		// xads - xbds is the width between the two corners. For example bw=30, x1=10, x2=20, dw=55
		// gives 45-10=35, so xc=3 full tiles and xm=5 leftover pixels.
		int xc = (xads - xbds) / cw;
		int xm = xads - xbds - cw * xc;

		for (int i = 0; i < xc; i++) {
			src.add(new Rect(sw, 0, sw + cw, sh));
			dst.add(new Rect(x, 0, x + cw, sh));
			src.add(new Rect(sw, sh + ch, sw + cw, bh));
			int hhh = bh - sh - ch;
			dst.add(new Rect(x, dh - hhh, x + cw, dh));
			x += cw;
		}

		if (xm > 0) {
			src.add(new Rect(sw, 0, sw + xm, sh));
			dst.add(new Rect(x, 0, x + xm, sh));
			src.add(new Rect(sw, sh + ch, sw + xm, bh));
			int hhh = bh - sh - ch;
			dst.add(new Rect(x, dh - hhh, x + xm, dh));
		}

		int yads = dh - sh;
		int ybds = bh - sh - ch;
		int y = sh;
		int yc = (yads - ybds) / ch;
		int ym = yads - ybds - ch * yc;
		for (int i = 0; i < yc; i++) {
			src.add(new Rect(0, sh, sw, sh + ch));
			dst.add(new Rect(0, y, sw, y + ch));
			src.add(new Rect(sw + cw, sh, bw, sh + ch));
			int www = bw - sw - cw;
			dst.add(new Rect(dw - www, y, dw, y + ch));
			y += ch;
		}
		if (ym > 0) {
			src.add(new Rect(0, sh, sw, sh + ym));
			dst.add(new Rect(0, y, sw, y + ym));
			src.add(new Rect(sw + cw, sh, bw, sh + ym));
			int www = bw - sw - cw;
			dst.add(new Rect(dw - www, y, dw, y + ym));
		}

		x = sw;
		y = sh;
		// The centre grid covers the partial column and row too, each trimmed to the remaining
		// xm or ym size.
		xc = xm > 0 ? xc + 1 : xc;
		yc = ym > 0 ? yc + 1 : yc;

		// Full-size centre tiles all share this one rect; only a trimmed last column or row gets a
		// rect of its own.
		Rect scr = new Rect(sw, sh, sw + cw, sh + ch);
		// tile the center
		for (int i = 0; i < xc; i++) {
			int ny = y;
			int tw = (xm > 0 && i == xc - 1) ? xm : cw;
			for (int j = 0; j < yc; j++) {
				int th = (ym > 0 && j == yc - 1) ? ym : ch;
				Rect dstt = new Rect(x, ny, x + tw, ny + th);
				src.add(tw == cw && th == ch ? scr : new Rect(sw, sh, sw + tw, sh + th));
				dst.add(dstt);
				ny += ch;
			}
			x += cw;
		}

		src.add(new Rect(0, 0, sw, sh));
		// The top-left corner sits at the same place and size as in the bitmap, so its source rect
		// doubles as its destination.
		dst.add(src.get(src.size() - 1));

		src.add(new Rect(sw + cw, 0, bw, sh));
		// Right and bottom pieces are anchored to the far edges of the bounds, using their width
		// and height in the bitmap.
		int www = bw - sw - cw;
		dst.add(new Rect(dw - www, 0, dw, sh));

		src.add(new Rect(0, sh + ch, sw, bh));
		int hhh = bh - sh - ch;
		dst.add(new Rect(0, dh - hhh, sw, dh));

		src.add(new Rect(sw + cw, sh + ch, bw, bh));
		hhh = bh - sh - ch;
		www = bw - sw - cw;
		dst.add(new Rect(dw - www, dh - hhh, dw, dh));

		this.src = new Rect[src.size()];
		this.dst = new Rect[dst.size()];
		src.toArray(this.src);
		dst.toArray(this.dst);
	}

	@Override
	public void draw(Canvas canvas) {
		if (bm == null)
			return;
		for (int i = 0; i < src.length; i++) {
			canvas.drawBitmap(bm, src[i], dst[i], null);
		}
	}
}
