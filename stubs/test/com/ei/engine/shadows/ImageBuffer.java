/*
 * Stand-in support for the native image libraries (libeiengine, libfx, libonetap, libhdrmerge,
 * libmerge, libeibitmap, opencv): the pixels of one Utils image handle as plain ARGB ints, and the
 * few pixel operations the stand-in filters share (blur, vignette, frame border, mixing).
 * Not a shadow itself.
 */
package com.ei.engine.shadows;

import android.graphics.Bitmap;

import com.ei.engine.image.NavImage;
import com.ei.engine.util.Utils;

final class ImageBuffer {
	final int width;
	final int height;
	/** ARGB, not premultiplied, row by row. */
	final int[] pixels;

	ImageBuffer(int width, int height, int[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	ImageBuffer(int width, int height) {
		this(width, height, new int[width * height]);
	}

	/**
	 * Pixels of the image behind handle (alpha kept); null for 0 or an unknown handle.
	 */
	static ImageBuffer read(int handle) {
		Bitmap bm = Utils.getBitmapFrom4IplImage(handle);
		if (bm == null) {
			return null;
		}
		ImageBuffer buffer = fromBitmap(bm);
		bm.recycle();
		return buffer;
	}

	static ImageBuffer fromBitmap(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		return new ImageBuffer(w, h, pixels);
	}

	Bitmap toBitmap() {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bm.setPixels(pixels, 0, width, 0, 0, width, height);
		return bm;
	}

	/**
	 * Writes these pixels into the existing image behind handle, in place (the image keeps its
	 * channel count, so a 3-channel image stays opaque).
	 */
	void writeTo(int handle) {
		Bitmap bm = toBitmap();
		int temp = Utils.create4IplImageByNavImage(NavImage.createNavImage(bm));
		Utils.copyIplImage(temp, handle);
		Utils.releaseIplImage(temp);
		bm.recycle();
	}

	/**
	 * New image handle (3 or 4 channels) holding these pixels.
	 */
	int toHandle(int channels) {
		Bitmap bm = toBitmap();
		NavImage navImage = NavImage.createNavImage(bm);
		int handle = channels == 4 ? Utils.create4IplImageByNavImage(navImage) : Utils.createIplImageByNavImage(navImage);
		bm.recycle();
		return handle;
	}

	ImageBuffer copy() {
		return new ImageBuffer(width, height, pixels.clone());
	}

	// ---------------------------------------------------------------- colour helpers

	static int alpha(int c) {
		return c >>> 24;
	}

	static int red(int c) {
		return (c >> 16) & 0xFF;
	}

	static int green(int c) {
		return (c >> 8) & 0xFF;
	}

	static int blue(int c) {
		return c & 0xFF;
	}

	static int clamp(float v) {
		return v <= 0 ? 0 : (v >= 255 ? 255 : Math.round(v));
	}

	static int argb(int a, float r, float g, float b) {
		return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	static float luma(int c) {
		return 0.299f * red(c) + 0.587f * green(c) + 0.114f * blue(c);
	}

	/**
	 * a*(1-t) + b*t per colour channel; alpha from a.
	 */
	static int mix(int a, int b, float t) {
		return argb(alpha(a), red(a) + (red(b) - red(a)) * t, green(a) + (green(b) - green(a)) * t,
				blue(a) + (blue(b) - blue(a)) * t);
	}

	// ---------------------------------------------------------------- shared operations

	/**
	 * Approximate Gaussian blur: three box blurs of the given radius, horizontal and vertical.
	 */
	ImageBuffer blur(int radius) {
		ImageBuffer out = copy();
		if (radius < 1) {
			return out;
		}
		int[] tmp = new int[pixels.length];
		for (int pass = 0; pass < 3; pass++) {
			boxPass(out.pixels, tmp, width, height, radius, true);
			boxPass(tmp, out.pixels, width, height, radius, false);
		}
		return out;
	}

	private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			long sa = 0, sr = 0, sg = 0, sb = 0;
			// Window [i - r, i + r], edges repeated.
			for (int k = -r; k <= r; k++) {
				int c = src[base + Math.min(len - 1, Math.max(0, k)) * step];
				sa += alpha(c);
				sr += red(c);
				sg += green(c);
				sb += blue(c);
			}
			int n = 2 * r + 1;
			for (int i = 0; i < len; i++) {
				dst[base + i * step] = ((int) (sa / n) << 24) | ((int) (sr / n) << 16) | ((int) (sg / n) << 8)
						| (int) (sb / n);
				int out = src[base + Math.max(0, i - r) * step];
				int in = src[base + Math.min(len - 1, i + r + 1) * step];
				sa += alpha(in) - alpha(out);
				sr += red(in) - red(out);
				sg += green(in) - green(out);
				sb += blue(in) - blue(out);
			}
		}
	}

	/**
	 * Darkens towards the corners: amount 0..1 is the darkening at the corners, starting from
	 * start (0..1 of the half diagonal) and growing smoothly outwards.
	 */
	void vignette(float amount, float start) {
		float cx = (width - 1) / 2f;
		float cy = (height - 1) / 2f;
		float maxDist = (float) Math.sqrt(cx * cx + cy * cy);
		if (maxDist == 0 || amount == 0) {
			return;
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxDist;
				float t = d <= start ? 0 : (d - start) / (1 - start);
				t = t * t * (3 - 2 * t);
				float f = 1 - amount * t;
				int i = y * width + x;
				int c = pixels[i];
				pixels[i] = argb(alpha(c), red(c) * f, green(c) * f, blue(c) * f);
			}
		}
	}

	/**
	 * Draws the frame named by a spec "type,thickness,name" (e.g. "1,0.05,Frame3.png") as an
	 * opaque plain border: thickness is a share of the shorter side, the colour follows the frame
	 * type and name. Pixels inside the border are left as they are. A null or "null" spec draws
	 * nothing.
	 */
	void drawFrame(String spec) {
		if (spec == null || "null".equals(spec)) {
			return;
		}
		String[] parts = spec.split(",");
		float ratio;
		try {
			ratio = Float.parseFloat(parts[1].trim());
		} catch (RuntimeException e) {
			return;
		}
		int border = Math.max(1, Math.round(ratio * Math.min(width, height)));
		int colour = frameColour(parts[0].trim(), parts.length > 2 ? parts[2].trim() : "");
		for (int y = 0; y < height; y++) {
			boolean rowInBorder = y < border || y >= height - border;
			for (int x = 0; x < width; x++) {
				if (rowInBorder || x < border || x >= width - border) {
					pixels[y * width + x] = colour;
				}
			}
		}
	}

	private static final int[] FRAME_COLOURS = { 0xFF202020, 0xFF6B4A2B, 0xFF8A8A8A, 0xFF1F3B5C, 0xFF7A1F1F,
			0xFF2F5A2F, 0xFFC8B89A };

	/**
	 * Type 1 (picture frames "FrameN.png") are white; the other frames take a colour from their
	 * name.
	 */
	private static int frameColour(String type, String name) {
		if ("1".equals(type)) {
			return 0xFFFFFFFF;
		}
		return FRAME_COLOURS[(name.hashCode() & 0x7FFFFFFF) % FRAME_COLOURS.length];
	}
}
