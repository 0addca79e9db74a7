/*
 * Stand-in for the native EditFilter.filter / filterOriginalImage of libeiengine: brightness,
 * contrast, saturation, detail (sharpen/soften), vignette (edge strength), plus colour temperature,
 * tint, highlights and shadows, computed in Java on the Utils image handles.
 */
package com.ei.engine.shadows;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.EditParam;
import com.ei.engine.util.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EditFilter.class, isInAndroidSdk = false)
public class ShadowEditFilter {

	/**
	 * dst = src adjusted by param (every value -100..100, 0 = unchanged; strength -100..0
	 * darkens the edges).
	 */
	@Implementation
	protected static void filter(int src, int dst, EditParam param) {
		ImageBuffer image = ImageBuffer.read(src);
		if (image == null || Utils.getIplImageWidth(dst) == 0) {
			return;
		}
		apply(image, param);
		image.writeTo(dst);
	}

	/**
	 * Reads the picture file inPath, adjusts it by param and writes it as JPEG to outPath.
	 */
	@Implementation
	protected static void filterOriginalImage(String inPath, String outPath, EditParam param) {
		int handle = Utils.createIplImageByPath(inPath);
		if (handle == 0) {
			return;
		}
		ImageBuffer image = ImageBuffer.read(handle);
		apply(image, param);
		image.writeTo(handle);
		Utils.saveIplImage(handle, outPath);
		Utils.releaseIplImage(handle);
	}

	static void apply(ImageBuffer image, EditParam p) {
		int[] px = image.pixels;
		if (p.detail != 0) {
			// Unsharp mask: +100 adds the full difference to a blurred copy, -100 gives the blur.
			int radius = Math.max(1, Math.round(Math.min(image.width, image.height) / 300f));
			int[] blurred = image.blur(radius).pixels;
			float amount = p.detail / 100f;
			for (int i = 0; i < px.length; i++) {
				int c = px[i];
				int b = blurred[i];
				px[i] = ImageBuffer.argb(ImageBuffer.alpha(c),
						ImageBuffer.red(c) + amount * (ImageBuffer.red(c) - ImageBuffer.red(b)),
						ImageBuffer.green(c) + amount * (ImageBuffer.green(c) - ImageBuffer.green(b)),
						ImageBuffer.blue(c) + amount * (ImageBuffer.blue(c) - ImageBuffer.blue(b)));
			}
		}
		float brightness = p.brightness * 0.6f;
		float contrast = p.contrast >= 0 ? 1 + p.contrast / 100f : 1 + p.contrast / 200f;
		float saturation = 1 + p.saturation / 100f;
		float warm = p.temp * 0.3f;
		float tint = p.tint * 0.3f;
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			float r = ImageBuffer.red(c) + warm;
			float g = ImageBuffer.green(c) - tint;
			float b = ImageBuffer.blue(c) - warm;
			float l = 0.299f * r + 0.587f * g + 0.114f * b;
			// Highlights move the bright half, shadows the dark half, fading out towards the middle.
			float tone = 0;
			if (l > 128) {
				tone = p.highlight * 0.5f * (l - 128) / 127f;
			} else {
				tone = p.shadow * 0.5f * (128 - l) / 128f;
			}
			float shift = brightness + tone;
			r = (r + shift - 128) * contrast + 128;
			g = (g + shift - 128) * contrast + 128;
			b = (b + shift - 128) * contrast + 128;
			l = 0.299f * r + 0.587f * g + 0.114f * b;
			r = l + (r - l) * saturation;
			g = l + (g - l) * saturation;
			b = l + (b - l) * saturation;
			px[i] = ImageBuffer.argb(ImageBuffer.alpha(c), r, g, b);
		}
		if (p.strength != 0) {
			// length (0..100) widens the untouched centre; by default the darkening starts at a
			// third of the way to the corners.
			float start = Math.min(0.9f, 0.3f + p.length / 200f);
			image.vignette(Math.min(1, Math.abs(p.strength) / 100f) * 0.8f, start);
		}
	}
}
