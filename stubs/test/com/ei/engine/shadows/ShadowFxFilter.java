/*
 * Stand-in for the native FxFilter.filter of libfx: each effect id gets one of six plain colour
 * treatments (chosen by id % 6), then the named vignette, the mix with the original by blend, and
 * the named frame as a plain border; computed in Java on the Utils image handles.
 */
package com.ei.engine.shadows;

import com.ei.engine.image.FxFilter;
import com.ei.engine.image.FxParam;
import com.ei.engine.util.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FxFilter.class, isInAndroidSdk = false)
public class ShadowFxFilter {
	static final int GREY = 0, SEPIA = 1, WARM = 2, COOL = 3, VIVID = 4, FADED = 5;

	/**
	 * dst = effect param.fxId of src (-1 = none) with its vignette, mixed back with src by
	 * param.blend (0 = full effect, 100 = original), with the frame param.fxFrameName on top.
	 */
	@Implementation
	protected static void filter(int src, int dst, FxParam param, boolean small) {
		ImageBuffer image = ImageBuffer.read(src);
		if (image == null || Utils.getIplImageWidth(dst) == 0) {
			return;
		}
		int[] original = image.pixels.clone();
		int[] px = image.pixels;
		if (param.fxId >= 0) {
			int kind = param.fxId % 6;
			for (int i = 0; i < px.length; i++) {
				px[i] = treat(px[i], kind);
			}
		}
		if (param.fxVignetteName != null) {
			image.vignette(0.6f, 0.35f);
		}
		float keep = Math.max(0, Math.min(100, param.blend)) / 100f;
		if (keep > 0) {
			for (int i = 0; i < px.length; i++) {
				px[i] = ImageBuffer.mix(px[i], original[i], keep);
			}
		}
		image.drawFrame(param.fxFrameName);
		image.writeTo(dst);
	}

	static int treat(int c, int kind) {
		int a = ImageBuffer.alpha(c);
		float r = ImageBuffer.red(c);
		float g = ImageBuffer.green(c);
		float b = ImageBuffer.blue(c);
		float l = ImageBuffer.luma(c);
		switch (kind) {
		case GREY:
			return ImageBuffer.argb(a, l, l, l);
		case SEPIA:
			return ImageBuffer.argb(a, 0.393f * r + 0.769f * g + 0.189f * b, 0.349f * r + 0.686f * g + 0.168f * b,
					0.272f * r + 0.534f * g + 0.131f * b);
		case WARM:
			return ImageBuffer.argb(a, r * 1.1f + 15, g * 1.02f, b * 0.85f);
		case COOL:
			return ImageBuffer.argb(a, r * 0.88f, g, b * 1.12f + 12);
		case VIVID:
			r = l + (r - l) * 1.6f;
			g = l + (g - l) * 1.6f;
			b = l + (b - l) * 1.6f;
			return ImageBuffer.argb(a, (r - 128) * 1.2f + 128, (g - 128) * 1.2f + 128, (b - 128) * 1.2f + 128);
		default:
			// Faded: lifted blacks, lowered whites, muted colours.
			r = l + (r - l) * 0.7f;
			g = l + (g - l) * 0.7f;
			b = l + (b - l) * 0.7f;
			return ImageBuffer.argb(a, 40 + r * 0.78f, 40 + g * 0.8f, 48 + b * 0.75f);
		}
	}
}
