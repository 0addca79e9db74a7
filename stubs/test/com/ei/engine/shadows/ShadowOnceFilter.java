/*
 * Stand-in for the native OnceFilter.filter of libonetap (one-tap enhance): stretches the levels
 * of each colour channel between its 0.5% and 99.5% points, mixed with the original by the
 * strength (90, 50, 20 or 0 percent); computed in Java on the Utils image handles.
 */
package com.ei.engine.shadows;

import com.ei.engine.image.OnceFilter;
import com.ei.engine.util.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = OnceFilter.class, isInAndroidSdk = false)
public class ShadowOnceFilter {

	@Implementation
	protected static void filter(int src, int dst, int effect) {
		ImageBuffer image = ImageBuffer.read(src);
		if (image == null || Utils.getIplImageWidth(dst) == 0) {
			return;
		}
		int[] px = image.pixels;
		float strength = Math.max(0, Math.min(100, effect)) / 100f;
		if (strength > 0 && px.length > 0) {
			int[][] histograms = new int[3][256];
			for (int c : px) {
				histograms[0][ImageBuffer.red(c)]++;
				histograms[1][ImageBuffer.green(c)]++;
				histograms[2][ImageBuffer.blue(c)]++;
			}
			float[][] maps = new float[3][256];
			for (int ch = 0; ch < 3; ch++) {
				int low = level(histograms[ch], px.length * 0.005f);
				int high = level(histograms[ch], px.length * 0.995f);
				for (int v = 0; v < 256; v++) {
					float stretched = high > low ? (v - low) * 255f / (high - low) : v;
					maps[ch][v] = v + (stretched - v) * strength;
				}
			}
			for (int i = 0; i < px.length; i++) {
				int c = px[i];
				px[i] = ImageBuffer.argb(ImageBuffer.alpha(c), maps[0][ImageBuffer.red(c)],
						maps[1][ImageBuffer.green(c)], maps[2][ImageBuffer.blue(c)]);
			}
		}
		image.writeTo(dst);
	}

	/**
	 * First value at which count pixels are reached.
	 */
	private static int level(int[] histogram, float count) {
		int sum = 0;
		for (int v = 0; v < 256; v++) {
			sum += histogram[v];
			if (sum >= count) {
				return v;
			}
		}
		return 255;
	}
}
