/*
 * Stand-in for the native ShiftFilter.filter / doShiftStart / doShiftEnd of libeiengine
 * (tilt-shift): keeps a round or line-shaped region of the picture sharp and blurs the rest by the
 * strength, with a smooth edge between the two radii; computed in Java on the Utils image handles.
 */
package com.ei.engine.shadows;

import com.ei.engine.image.ShiftFilter;
import com.ei.engine.image.ShiftParam;
import com.ei.engine.util.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(value = ShiftFilter.class, isInAndroidSdk = false)
public class ShadowShiftFilter {

	/**
	 * What doShiftStart keeps: the sharp source and its blurred copies by blur radius.
	 */
	private static final class ShiftSource {
		final ImageBuffer sharp;
		final Map<Integer, ImageBuffer> blurred = new HashMap<Integer, ImageBuffer>();

		ShiftSource(ImageBuffer sharp) {
			this.sharp = sharp;
		}

		synchronized ImageBuffer blurred(int radius) {
			ImageBuffer b = blurred.get(radius);
			if (b == null) {
				b = sharp.blur(radius);
				blurred.put(radius, b);
			}
			return b;
		}
	}

	private static final Map<Integer, ShiftSource> sources = new HashMap<Integer, ShiftSource>();

	private static int lastId;

	/**
	 * Keeps a copy of srcIplImage for later filters.
	 * 
	 * @return the id of that copy for filter and doShiftEnd, 0 if srcIplImage is no image
	 */
	@Implementation
	protected static int doShiftStart(int srcIplImage) {
		ImageBuffer sharp = ImageBuffer.read(srcIplImage);
		if (sharp == null) {
			return 0;
		}
		synchronized (sources) {
			lastId++;
			sources.put(lastId, new ShiftSource(sharp));
			return lastId;
		}
	}

	/**
	 * Forgets the copy; unknown or already ended ids are ignored.
	 */
	@Implementation
	protected static void doShiftEnd(int shiftV) {
		synchronized (sources) {
			sources.remove(shiftV);
		}
	}

	/**
	 * Writes into iplImage the source of shiftV blurred by param.strength outside the focus
	 * region: everything for shiftAll; else a circle (ROUND) or a band turned by degree (LINE)
	 * around centerX, centerY, sharp within radius1 and fully blurred from radius2. Centre and
	 * radii are in 1/1000 of the image (x of the width, y and radii of the height).
	 */
	@Implementation
	protected static void filter(int iplImage, ShiftParam param, int shiftV) {
		ShiftSource source;
		synchronized (sources) {
			source = sources.get(shiftV);
		}
		if (source == null || Utils.getIplImageWidth(iplImage) != source.sharp.width
				|| Utils.getIplImageHeight(iplImage) != source.sharp.height) {
			return;
		}
		ImageBuffer sharp = source.sharp;
		int w = sharp.width;
		int h = sharp.height;
		int radius = Math.round(Math.max(0, param.strength) / 1000f * Math.max(w, h) / 6f);
		ImageBuffer blurred = source.blurred(radius);
		if (param.shiftAll) {
			blurred.writeTo(iplImage);
			return;
		}
		float cx = param.centerX * w / 1000f;
		float cy = param.centerY * h / 1000f;
		float r1 = param.radius1 * h / 1000f;
		float r2 = Math.max(r1, param.radius2 * h / 1000f);
		double angle = Math.toRadians(param.degree);
		float sin = (float) Math.sin(angle);
		float cos = (float) Math.cos(angle);
		ImageBuffer out = new ImageBuffer(w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float dx = x - cx;
				float dy = y - cy;
				float d;
				if (param.shiftType == ShiftParam.LINE) {
					// Distance from the line through the centre at degree (clockwise, y down).
					d = Math.abs(-dx * sin + dy * cos);
				} else {
					d = (float) Math.sqrt(dx * dx + dy * dy);
				}
				float t;
				if (d <= r1) {
					t = 0;
				} else if (d >= r2) {
					t = 1;
				} else {
					t = (d - r1) / (r2 - r1);
					t = t * t * (3 - 2 * t);
				}
				int i = y * w + x;
				out.pixels[i] = t == 0 ? sharp.pixels[i] : ImageBuffer.mix(sharp.pixels[i], blurred.pixels[i], t);
			}
		}
		out.writeTo(iplImage);
	}
}
