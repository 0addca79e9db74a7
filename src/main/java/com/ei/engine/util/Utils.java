package com.ei.engine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.view.View;

import com.ei.engine.EISystem;
import com.ei.engine.image.NavImage;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Image engine ("IplImage") and small file, time, storage and network helpers.
 * <p>
 * An image is an int handle into a table of pixel buffers (ARGB, not premultiplied). Handles
 * start at 1, grow and are never reused, so 0 always means "no image". A 3-channel image is
 * opaque (alpha 255); a 4-channel image keeps its alpha. Every image operation returns a NEW
 * handle and leaves its input alone; the caller releases both. Releasing 0, an unknown or an
 * already released handle does nothing.
 */
public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	private static final int OPAQUE = 0xFF000000;

	private static final int JPEG_QUALITY = 90;

	/**
	 * One image of the table: size, channel count (3 or 4) and width*height ARGB pixels.
	 */
	private static final class IplImage {
		final int width;
		final int height;
		int channels;
		int[] pixels;

		IplImage(int width, int height, int channels, int[] pixels) {
			this.width = width;
			this.height = height;
			this.channels = channels;
			this.pixels = pixels;
		}
	}

	/**
	 * Guarded by its own monitor. lastHandle changes only under the same lock, so handles stay
	 * unique across threads.
	 */
	private static final Map<Integer, IplImage> images = new HashMap<Integer, IplImage>();

	private static int lastHandle;

	/**
	 * Stamps of markTime(label) that wait for their second call.
	 */
	private static final Map<String, Long> marks = new HashMap<String, Long>();

	private static long lastMark;

	/**
	 * Swallows clicks, so a click on a panel does not fall through to the views behind it.
	 */
	private static final View.OnClickListener EMPTY_ON_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Consuming the click is the whole job.
		}
	};

	/**
	 * Callback of pasteImage: returns a 4-channel image of item position scaled for a width x
	 * height output. The caller of getImage owns the returned handle.
	 */
	public interface PasteImageCallback {
		public int getImage(int width, int height, int position);
	}

	// ---------------------------------------------------------------- handle table

	private static int addImage(int width, int height, int channels, int[] pixels) {
		// The array is taken over, not copied. For 3 channels the caller's buffer gets alpha
		// forced to 255 and must not be reused.
		if (channels == 3) {
			makeOpaque(pixels);
		}
		synchronized (images) {
			lastHandle++;
			images.put(lastHandle, new IplImage(width, height, channels, pixels));
			return lastHandle;
		}
	}

	private static IplImage getImage(int handle) {
		synchronized (images) {
			return images.get(handle);
		}
	}

	private static void makeOpaque(int[] pixels) {
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] |= OPAQUE;
		}
	}

	private static int[] readPixels(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	private static Bitmap toBitmap(IplImage img, boolean keepAlpha) {
		int[] pixels = img.pixels;
		// The copy lets the output be opaque while the stored 4-channel alpha stays intact. A
		// 3-channel image is already opaque.
		if (!keepAlpha && img.channels == 4) {
			pixels = pixels.clone();
			makeOpaque(pixels);
		}
		Bitmap bm = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888);
		bm.setPixels(pixels, 0, img.width, 0, 0, img.width, img.height);
		return bm;
	}

	/**
	 * Decodes a jpg or png file into a 3-channel image, pixels as stored (no EXIF rotation).
	 * 
	 * @return the new handle, 0 if the file cannot be decoded
	 */
	public static int createIplImageByPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			LogUtil.debug(TAG, "cannot decode " + path);
			return 0;
		}
		int handle = addImage(bm.getWidth(), bm.getHeight(), 3, readPixels(bm));
		bm.recycle();
		return handle;
	}

	/**
	 * Copies the pixels of navImage's bitmap into a new 3-channel image. The handle is not stored
	 * in navImage.
	 */
	public static int createIplImageByNavImage(NavImage navImage) {
		Bitmap bm = navImage.getBitmap();
		return addImage(bm.getWidth(), bm.getHeight(), 3, readPixels(bm));
	}

	/**
	 * Copies the pixels of navImage's bitmap into a new 4-channel image, keeping alpha.
	 */
	public static int create4IplImageByNavImage(NavImage navImage) {
		Bitmap bm = navImage.getBitmap();
		return addImage(bm.getWidth(), bm.getHeight(), 4, readPixels(bm));
	}

	/**
	 * Frees the image; 0, unknown and already released handles are ignored.
	 */
	public static void releaseIplImage(int handle) {
		synchronized (images) {
			images.remove(handle);
		}
	}

	public static int cloneIplImage(int handle) {
		IplImage img = getImage(handle);
		if (img == null) {
			return 0;
		}
		return addImage(img.width, img.height, img.channels, img.pixels.clone());
	}

	/**
	 * Copies the pixels of from into the existing image to (same size); to keeps its channel
	 * count, so a 3-channel target stays opaque.
	 */
	public static void copyIplImage(int from, int to) {
		IplImage src = getImage(from);
		IplImage dst = getImage(to);
		if (src == null || dst == null) {
			return;
		}
		// Sizes are not compared. Only the shorter buffer length is copied, row-major, so the
		// images must really have the same size.
		int n = Math.min(src.pixels.length, dst.pixels.length);
		System.arraycopy(src.pixels, 0, dst.pixels, 0, n);
		// The source may carry alpha, and a 3-channel target must stay opaque.
		if (dst.channels == 3) {
			makeOpaque(dst.pixels);
		}
	}

	public static int getIplImageWidth(int handle) {
		IplImage img = getImage(handle);
		return img == null ? 0 : img.width;
	}

	public static int getIplImageHeight(int handle) {
		IplImage img = getImage(handle);
		return img == null ? 0 : img.height;
	}

	/**
	 * Writes the image as JPEG to path, replacing any file there.
	 * 
	 * @return false if the image is unknown or the file cannot be written
	 */
	public static boolean saveIplImage(int handle, String path) {
		IplImage img = getImage(handle);
		if (img == null) {
			return false;
		}
		Bitmap bm = toBitmap(img, false);
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bm.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			LogUtil.warn("saveIplImage " + path, e);
			return false;
		} finally {
			closeQuietly(out);
			bm.recycle();
		}
	}

	/**
	 * New mutable ARGB_8888 bitmap of the image, opaque.
	 */
	public static Bitmap getBitmapFromIplImage(int handle) {
		IplImage img = getImage(handle);
		return img == null ? null : toBitmap(img, false);
	}

	/**
	 * New mutable ARGB_8888 bitmap of the image, keeping its alpha.
	 */
	public static Bitmap getBitmapFrom4IplImage(int handle) {
		IplImage img = getImage(handle);
		return img == null ? null : toBitmap(img, true);
	}

	/**
	 * Turns the image into a 3-channel one in place, dropping alpha.
	 */
	public static void setIplImageChannel3(int handle) {
		IplImage img = getImage(handle);
		if (img != null) {
			img.channels = 3;
			makeOpaque(img.pixels);
		}
	}

	/**
	 * Turns the image into a 4-channel one in place; a former 3-channel image is fully opaque.
	 */
	public static void setIplImageChannel4(int handle) {
		IplImage img = getImage(handle);
		if (img != null) {
			img.channels = 4;
		}
	}

	// ---------------------------------------------------------------- geometry

	/**
	 * Rotates clockwise by a multiple of 90 degrees (360 and 0 give a copy).
	 */
	public static int rotateImage(int handle, int degrees) {
		IplImage img = getImage(handle);
		if (img == null) {
			return 0;
		}
		int w = img.width;
		int h = img.height;
		int[] src = img.pixels;
		// Any int maps to 0..3 quarter turns: -90 gives 3 and 450 gives 1. A non-multiple such as
		// 100 rounds down to 1.
		int turns = ((degrees % 360 + 360) % 360) / 90;
		if (turns == 0) {
			return addImage(w, h, img.channels, src.clone());
		}
		int nw = turns == 2 ? w : h;
		int nh = turns == 2 ? h : w;
		// Width and height swap for odd turns, but the pixel count w*h is the same.
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			int row = y * w;
			for (int x = 0; x < w; x++) {
				int dx, dy;
				if (turns == 1) {
					// One clockwise turn moves source (x, y) to (h-1-y, x) in the h-wide result.
					dx = h - 1 - y;
					dy = x;
				} else if (turns == 2) {
					dx = w - 1 - x;
					dy = h - 1 - y;
				} else {
					// Three clockwise turns move (x, y) to (y, w-1-x).
					dx = y;
					dy = w - 1 - x;
				}
				dst[dy * nw + dx] = src[row + x];
			}
		}
		return addImage(nw, nh, img.channels, dst);
	}

	/**
	 * Mirrors left to right and/or top to bottom.
	 */
	public static int flipImage(int handle, boolean horizontal, boolean vertical) {
		IplImage img = getImage(handle);
		if (img == null) {
			return 0;
		}
		int w = img.width;
		int h = img.height;
		int[] src = img.pixels;
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			int sy = vertical ? h - 1 - y : y;
			for (int x = 0; x < w; x++) {
				int sx = horizontal ? w - 1 - x : x;
				dst[y * w + x] = src[sy * w + sx];
			}
		}
		return addImage(w, h, img.channels, dst);
	}

	/**
	 * Folds a list of steps into one transform: 0/90/180/270 rotate clockwise, -1 mirrors
	 * horizontally, -2 vertically, applied in list order. The result means "mirror horizontally
	 * first if negative, then rotate clockwise by the absolute value"; a mirror without rotation
	 * is -360, so 0 always means "nothing to do".
	 */
	public static int rotateAndFlip(List<Integer> steps) {
		boolean flip = false;
		int rotation = 0;
		for (Integer step : steps) {
			int s = step.intValue();
			if (s == -1) {
				// A horizontal mirror after rotation r equals rotation -r after the mirror, so
				// only the angle's sign flips. For example, [90, -1] gives a flip with 270,
				// returned as -270.
				flip = !flip;
				rotation = (360 - rotation) % 360;
			} else if (s == -2) {
				flip = !flip;
				// A vertical mirror is a horizontal mirror plus 180 degrees, hence 180 - r.
				rotation = (180 - rotation + 360) % 360;
			} else if (s >= 0) {
				// Rotations add up modulo 360. Negative values other than -1 and -2 are skipped.
				rotation = (rotation + s) % 360;
			}
		}
		if (flip) {
			// -0 could not carry the flip, so a pure mirror is reported as -360.
			return rotation == 0 ? -360 : -rotation;
		}
		return rotation;
	}

	/**
	 * Resizes to width x height; with mode -1 the image keeps its aspect ratio and fits inside
	 * width x height instead.
	 */
	public static int resizeIplImage(int handle, int width, int height, int mode) {
		IplImage img = getImage(handle);
		if (img == null) {
			return 0;
		}
		int w = width;
		int h = height;
		if (mode == -1) {
			// For example, 400x200 into 100x100 gives scale 0.25 and a 100x50 result. Any other
			// mode stretches to exactly width x height.
			float scale = Math.min((float) width / img.width, (float) height / img.height);
			w = Math.max(1, Math.round(img.width * scale));
			h = Math.max(1, Math.round(img.height * scale));
		}
		return addImage(w, h, img.channels, resample(img, w, h));
	}

	/**
	 * Scales by the given factors (sizes rounded, at least 1 pixel).
	 */
	public static int scaleIplImage(int handle, float scaleX, float scaleY) {
		IplImage img = getImage(handle);
		if (img == null) {
			return 0;
		}
		int w = Math.max(1, Math.round(img.width * scaleX));
		int h = Math.max(1, Math.round(img.height * scaleY));
		return addImage(w, h, img.channels, resample(img, w, h));
	}

	/**
	 * Copies the rectangle at x, y of size width x height, clipped to the image.
	 * 
	 * @return the new handle, 0 if nothing of the rectangle lies inside the image
	 */
	public static int cropImage(int handle, float x, float y, float width, float height) {
		IplImage img = getImage(handle);
		if (img == null) {
			return 0;
		}
		// Edges are rounded, then clipped. x -10.4 with width 50 gives left 0 and right 40, so 40
		// columns.
		int left = Math.max(0, Math.round(x));
		int top = Math.max(0, Math.round(y));
		int right = Math.min(img.width, Math.round(x + width));
		int bottom = Math.min(img.height, Math.round(y + height));
		int w = right - left;
		int h = bottom - top;
		if (w <= 0 || h <= 0) {
			return 0;
		}
		int[] dst = new int[w * h];
		for (int row = 0; row < h; row++) {
			System.arraycopy(img.pixels, (top + row) * img.width + left, dst, row * w, w);
		}
		return addImage(w, h, img.channels, dst);
	}

	/**
	 * Resamples to w x h: averages the covered source area when shrinking, bilinear when
	 * enlarging. Colours are weighted by alpha so transparent pixels do not darken edges.
	 */
	private static int[] resample(IplImage img, int w, int h) {
		// Averaging is used only when neither side grows. If either side grows, bilinear is used
		// on both.
		if (w <= img.width && h <= img.height) {
			return shrink(img.pixels, img.width, img.height, w, h);
		}
		return bilinear(img.pixels, img.width, img.height, w, h);
	}

	private static int[] shrink(int[] src, int sw, int sh, int w, int h) {
		int[] dst = new int[w * h];
		// Column boundaries are shared by all rows. sw 10 into w 3 gives 0, 3, 6, 10, so source
		// widths are 3, 3 and 4.
		int[] xs = new int[w + 1];
		for (int x = 0; x <= w; x++) {
			xs[x] = (int) ((long) x * sw / w);
		}
		for (int y = 0; y < h; y++) {
			int y0 = (int) ((long) y * sh / h);
			// The max guarantees at least one source row per output row.
			int y1 = Math.max(y0 + 1, (int) ((long) (y + 1) * sh / h));
			for (int x = 0; x < w; x++) {
				int x0 = xs[x];
				int x1 = Math.max(x0 + 1, xs[x + 1]);
				// These are longs because each pixel adds up to 255*255 per colour, summed over
				// the whole area.
				long a = 0, r = 0, g = 0, b = 0;
				for (int sy = y0; sy < y1; sy++) {
					int row = sy * sw;
					for (int sx = x0; sx < x1; sx++) {
						int c = src[row + sx];
						int ca = c >>> 24;
						a += ca;
						r += ((c >> 16) & 0xFF) * ca;
						g += ((c >> 8) & 0xFF) * ca;
						b += (c & 0xFF) * ca;
					}
				}
				int n = (y1 - y0) * (x1 - x0);
				// Alpha is the plain mean over n pixels. Colours are divided by the alpha sum,
				// which makes them alpha-weighted means. A fully transparent area becomes 0.
				dst[y * w + x] = a == 0 ? 0 : pack((int) ((a + n / 2) / n), (int) ((r + a / 2) / a),
						(int) ((g + a / 2) / a), (int) ((b + a / 2) / a));
			}
		}
		return dst;
	}

	private static int[] bilinear(int[] src, int sw, int sh, int w, int h) {
		int[] dst = new int[w * h];
		float fx = (float) sw / w;
		float fy = (float) sh / h;
		for (int y = 0; y < h; y++) {
			// Pixel centres are aligned: output x maps to (x+0.5)*fx-0.5. For 2 px to 4 px this
			// gives 0, 0.25, 0.75 and 1.25; the last clamps x1 to the edge pixel.
			float sy = Math.max(0, (y + 0.5f) * fy - 0.5f);
			int y0 = Math.min((int) sy, sh - 1);
			int y1 = Math.min(y0 + 1, sh - 1);
			float wy = sy - y0;
			for (int x = 0; x < w; x++) {
				float sx = Math.max(0, (x + 0.5f) * fx - 0.5f);
				int x0 = Math.min((int) sx, sw - 1);
				int x1 = Math.min(x0 + 1, sw - 1);
				float wx = sx - x0;
				int c00 = src[y0 * sw + x0], c01 = src[y0 * sw + x1];
				int c10 = src[y1 * sw + x0], c11 = src[y1 * sw + x1];
				float w00 = (1 - wx) * (1 - wy), w01 = wx * (1 - wy), w10 = (1 - wx) * wy, w11 = wx * wy;
				float a00 = (c00 >>> 24) * w00, a01 = (c01 >>> 24) * w01;
				float a10 = (c10 >>> 24) * w10, a11 = (c11 >>> 24) * w11;
				float a = a00 + a01 + a10 + a11;
				// Colours are divided by a below, so zero weight yields transparent black instead.
				if (a <= 0) {
					dst[y * w + x] = 0;
					continue;
				}
				float r = ((c00 >> 16) & 0xFF) * a00 + ((c01 >> 16) & 0xFF) * a01
						+ ((c10 >> 16) & 0xFF) * a10 + ((c11 >> 16) & 0xFF) * a11;
				float g = ((c00 >> 8) & 0xFF) * a00 + ((c01 >> 8) & 0xFF) * a01
						+ ((c10 >> 8) & 0xFF) * a10 + ((c11 >> 8) & 0xFF) * a11;
				float b = (c00 & 0xFF) * a00 + (c01 & 0xFF) * a01 + (c10 & 0xFF) * a10 + (c11 & 0xFF) * a11;
				dst[y * w + x] = pack(Math.round(a), Math.round(r / a), Math.round(g / a), Math.round(b / a));
			}
		}
		return dst;
	}

	private static int pack(int a, int r, int g, int b) {
		return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	// ---------------------------------------------------------------- compositing

	/**
	 * Copy of dst with the images of callback pasted over it, item i with its top-left corner at
	 * positions[i], alpha-blended and clipped to dst. Each pasted image is released after use.
	 */
	public static int pasteImage(int dst, Point[] positions, PasteImageCallback callback) {
		int result = cloneIplImage(dst);
		IplImage out = getImage(result);
		// For an unknown dst the callback is never called and 0 is returned.
		if (out == null) {
			return 0;
		}
		for (int i = 0; i < positions.length; i++) {
			// Each overlay is requested with the output size, so the callback can scale to it.
			int overlay = callback.getImage(out.width, out.height, i);
			IplImage ov = getImage(overlay);
			if (ov != null) {
				blend(out, ov, positions[i].x, positions[i].y);
			}
			// Released even when it is 0 or unknown, which release ignores.
			releaseIplImage(overlay);
		}
		return result;
	}

	/**
	 * Draws ov over out with its top-left at left, top ("source over").
	 */
	private static void blend(IplImage out, IplImage ov, int left, int top) {
		int x0 = Math.max(0, left);
		int y0 = Math.max(0, top);
		int x1 = Math.min(out.width, left + ov.width);
		int y1 = Math.min(out.height, top + ov.height);
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int s = ov.pixels[(y - top) * ov.width + (x - left)];
				int sa = s >>> 24;
				// Zero source alpha leaves the destination unchanged, so the pixel is skipped.
				if (sa == 0) {
					continue;
				}
				int i = y * out.width + x;
				out.pixels[i] = over(s, out.pixels[i]);
			}
		}
	}

	private static int over(int s, int d) {
		int sa = s >>> 24;
		// An opaque source simply replaces the destination and avoids the division.
		if (sa == 255) {
			return s;
		}
		int da = d >>> 24;
		// Output alpha stays scaled by 255 to keep integer precision. sa 128 over da 255 gives
		// 128*255 + 255*127 = 255*255, so alpha 255.
		int oa = sa * 255 + da * (255 - sa);
		if (oa == 0) {
			return 0;
		}
		int r = (((s >> 16) & 0xFF) * sa * 255 + ((d >> 16) & 0xFF) * da * (255 - sa)) / oa;
		int g = (((s >> 8) & 0xFF) * sa * 255 + ((d >> 8) & 0xFF) * da * (255 - sa)) / oa;
		int b = ((s & 0xFF) * sa * 255 + (d & 0xFF) * da * (255 - sa)) / oa;
		// Adding 127 rounds to nearest when dividing back by 255.
		return pack((oa + 127) / 255, r, g, b);
	}

	/**
	 * Stitches the images (already in display order) into one vertical strip outWidth wide: each
	 * photo is scaled to the width inside a border, with a border-sized gap between photos, over
	 * the background of stitch pattern patternIndex and framed by the pattern's edge pieces
	 * (assets collage/Stitching/&lt;index&gt;/1..8.png). The caller releases the inputs.
	 */
	public static int collageMosaic(int patternIndex, int[] handles, int outWidth) {
		// Border and gap are 5% of the width. 1000 px gives gap 50, photo width 900 and piece
		// scale 50/26.
		int gap = Math.max(1, Math.round(outWidth * 0.05f));
		int cellWidth = Math.max(1, outWidth - 2 * gap);
		int[] cells = new int[handles.length];
		int outHeight = gap;
		for (int i = 0; i < handles.length; i++) {
			IplImage img = getImage(handles[i]);
			// An unknown handle leaves cells[i] at 0, which no image uses, so the drawing loop
			// below skips it too.
			if (img == null) {
				continue;
			}
			int cellHeight = Math.max(1, Math.round((float) cellWidth * img.height / img.width));
			// Mode 0 gives exactly cellWidth x cellHeight; cellHeight above already keeps the
			// aspect ratio.
			cells[i] = resizeIplImage(handles[i], cellWidth, cellHeight, 0);
			outHeight += cellHeight + gap;
		}
		int[] pixels = new int[outWidth * outHeight];
		Arrays.fill(pixels, 0xFFFFFFFF);
		// Not in the handle table yet; it gets a handle only at the end.
		IplImage out = new IplImage(outWidth, outHeight, 3, pixels);
		// The pattern is drawn at the scale the stitch view uses: a 26 px piece spans one gap.
		float scale = gap / 26.0f;
		Bitmap background = loadStitchBackground(patternIndex);
		if (background != null) {
			// The background tiles at its own pixel size, unlike the edge pieces.
			tile(out, scaled(background, 1.0f), 0, 0, outWidth, outHeight);
		}
		String dir = "collage/Stitching/" + patternIndex + "/";
		IplImage[] pieces = new IplImage[8];
		for (int i = 0; i < 8; i++) {
			Bitmap b = ImageUtil.loadBitmapFromAssets(dir + (i + 1) + ".png");
			pieces[i] = b == null ? null : scaled(b, scale);
		}
		// Edges in the stitch view's order: top (2.png tiled, 1.png at its left), right (4.png
		// tiled, 3.png at its top), bottom (6.png tiled, 5.png at its right), left (8.png tiled,
		// 7.png at its bottom); each strip is as thick as its tile.
		for (int side = 0; side < 4; side++) {
			IplImage strip = pieces[side * 2 + 1];
			// pieces[k] holds (k+1).png, so odd file numbers are the end pieces and even ones the
			// strips.
			IplImage end = pieces[side * 2];
			if (strip != null) {
				if (side == 0) {
					tile(out, strip, 0, 0, outWidth, strip.height);
				} else if (side == 1) {
					tile(out, strip, outWidth - strip.width, 0, strip.width, outHeight);
				} else if (side == 2) {
					tile(out, strip, 0, outHeight - strip.height, outWidth, strip.height);
				} else {
					tile(out, strip, 0, 0, strip.width, outHeight);
				}
			}
			// Each end is drawn after its strip and covers it: side 0 at top-left, 1 top-right, 2
			// bottom-right, 3 bottom-left.
			if (end != null) {
				int left = side == 1 || side == 2 ? outWidth - end.width : 0;
				int top = side == 2 || side == 3 ? outHeight - end.height : 0;
				blend(out, end, left, top);
			}
		}
		int top = gap;
		for (int i = 0; i < cells.length; i++) {
			IplImage cell = getImage(cells[i]);
			if (cell == null) {
				continue;
			}
			// Photos are drawn last, above the background and the frame.
			blend(out, cell, gap, top);
			top += cell.height + gap;
			releaseIplImage(cells[i]);
		}
		makeOpaque(out.pixels);
		return addImage(outWidth, outHeight, 3, out.pixels);
	}

	/**
	 * Background of a stitch pattern as the stitch view shows it: none (white) for 4, the tiled
	 * "stitch_original_background" drawable for 6, else the template frame of that index.
	 */
	private static Bitmap loadStitchBackground(int patternIndex) {
		if (patternIndex == 4) {
			return null;
		}
		if (patternIndex == 6) {
			int id = EISystem.instance.getResources().getIdentifier("stitch_original_background", "drawable",
					EISystem.instance.getPackageName());
			return id == 0 ? null : BitmapFactory.decodeResource(EISystem.instance.getResources(), id);
		}
		return ImageUtil.loadBitmapFromAssets("collage/TemplateFrame/" + patternIndex
				+ (patternIndex == 6 || patternIndex == 7 ? ".jpg" : ".png"));
	}

	private static IplImage scaled(Bitmap b, float scale) {
		IplImage img = new IplImage(b.getWidth(), b.getHeight(), 4, readPixels(b));
		b.recycle();
		int w = Math.max(1, Math.round(img.width * scale));
		int h = Math.max(1, Math.round(img.height * scale));
		if (w == img.width && h == img.height) {
			return img;
		}
		return new IplImage(w, h, 4, resample(img, w, h));
	}

	private static void tile(IplImage out, IplImage tile, int left, int top, int width, int height) {
		if (tile == null) {
			return;
		}
		for (int y = Math.max(0, top); y < Math.min(out.height, top + height); y++) {
			// Tiling starts at the area's own top-left, so every strip begins with a whole tile.
			int ty = (y - top) % tile.height;
			for (int x = Math.max(0, left); x < Math.min(out.width, left + width); x++) {
				int s = tile.pixels[ty * tile.width + (x - left) % tile.width];
				int i = y * out.width + x;
				out.pixels[i] = over(s, out.pixels[i]);
			}
		}
	}

	// ---------------------------------------------------------------- camera

	/**
	 * Converts an NV21 (YUV420SP) camera preview frame to opaque ARGB ints.
	 */
	public static void decodeYUV420SP(int[] argb, byte[] yuv, int width, int height) {
		int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {
			// NV21 stores one interleaved V,U row after the luma plane for every two image rows.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0, v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xFF & yuv[yp]) - 16;
				if (y < 0) {
					y = 0;
				}
				// Each V,U pair serves two neighbouring pixels, so it is read on even columns
				// only.
				if ((i & 1) == 0) {
					v = (0xFF & yuv[uvp++]) - 128;
					u = (0xFF & yuv[uvp++]) - 128;
				}
				// Fixed point scaled by 1024. 262143 is the 18-bit limit, i.e. 255 with 10
				// fraction bits, so each channel lands in 0..255.
				int y1192 = 1192 * y;
				int r = y1192 + 1634 * v;
				int g = y1192 - 833 * v - 400 * u;
				int b = y1192 + 2066 * u;
				r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
				g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
				b = b < 0 ? 0 : (b > 262143 ? 262143 : b);
				// (r << 6) & 0xFF0000 is r >> 10 moved to bits 16..23, and likewise for g and b.
				argb[yp] = OPAQUE | ((r << 6) & 0xFF0000) | ((g >> 2) & 0xFF00) | ((b >> 10) & 0xFF);
			}
		}
	}

	/**
	 * Exposure offsets in EV for the two HDR shots, {low (&lt;= 0), high (&gt;= 0)}, from the
	 * luminance of a preview image: the brighter its highlights (98th percentile) the darker the
	 * low shot, the darker its shadows (2nd percentile) the brighter the high shot; each between
	 * 1 and 3 EV.
	 */
	public static float[] getHdrNeedExp(int handle) {
		IplImage img = getImage(handle);
		if (img == null) {
			// Without an image the default is -2 and +2 EV.
			return new float[] { -2, 2 };
		}
		int[] histogram = new int[256];
		for (int c : img.pixels) {
			histogram[luminance(c)]++;
		}
		int total = img.pixels.length;
		// For example, with 10000 pixels, shadow is the first level where the running count
		// reaches 200 and highlight where it reaches 9800.
		int shadow = percentile(histogram, total * 0.02f);
		int highlight = percentile(histogram, total * 0.98f);
		// Highlight 255 gives about 2.99, and 128 or lower clamps to 1. Shadow 64 gives 3, and
		// shadow 16 gives 7, clamped to 3.
		float low = 1 + 2 * log2(Math.max(highlight, 1) / 128f);
		float high = 1 + 2 * log2(128f / Math.max(shadow, 1));
		return new float[] { -Math.min(3, Math.max(1, low)), Math.min(3, Math.max(1, high)) };
	}

	private static int luminance(int c) {
		// The weights sum to 1000, so the result stays in 0..255 and is a valid histogram index.
		return (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
	}

	private static int percentile(int[] histogram, float count) {
		int sum = 0;
		for (int i = 0; i < histogram.length; i++) {
			sum += histogram[i];
			if (sum >= count) {
				return i;
			}
		}
		// Reached only when count is above the histogram total.
		return 255;
	}

	private static float log2(float v) {
		return (float) (Math.log(v) / Math.log(2));
	}

	// ---------------------------------------------------------------- files and storage

	/**
	 * Root of the external storage, e.g. /sdcard.
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSDCardAvailible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void createDirIfNotExists(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Puts an empty .nomedia file into dir, so the media scanner skips it.
	 */
	public static void makeNomedia(File dir) {
		File nomedia = new File(dir, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				LogUtil.warn("makeNomedia " + dir, e);
			}
		}
	}

	public static void writeFile(byte[] data, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			// A failing close after a successful write also throws.
			out.close();
		}
	}

	public static boolean copyFile(String src, String dst) {
		return copyFile(new File(src), new File(dst));
	}

	/**
	 * Byte copy, replacing dst.
	 * 
	 * @return false if reading or writing failed
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			LogUtil.warn("copyFile " + src + " -> " + dst, e);
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LogUtil.warn("close", e);
			}
		}
	}

	/**
	 * Hex MD5 of the UTF-8 bytes of s, upper- or lower-case.
	 */
	public static String md5Encode(String s, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so neither exception is expected.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- misc

	/**
	 * Density-independent pixels to pixels of this screen.
	 */
	public static float dip2px(float dp) {
		return dp * EISystem.instance.getResources().getDisplayMetrics().density;
	}

	public static View.OnClickListener getEmptyOnClickListener() {
		// One shared instance; it keeps no state.
		return EMPTY_ON_CLICK_LISTENER;
	}

	/**
	 * Value of the static int field name of cls (e.g. an id of an R class); 0 if it has none.
	 */
	public static int getFieldValue(Class<?> cls, String name) {
		try {
			Field field = cls.getField(name);
			// The null target works because the field is static. Any failure, such as a missing,
			// non-int or non-static field, is logged and gives 0.
			return field.getInt(null);
		} catch (Exception e) {
			LogUtil.warn("getFieldValue " + cls.getName() + "." + name, e);
			return 0;
		}
	}

	/**
	 * Logs the arguments separated by spaces.
	 */
	public static void printf(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(arg);
		}
		LogUtil.debug(TAG, sb.toString());
	}

	/**
	 * Starts the unlabelled timer read by printTime.
	 */
	public static void markTime() {
		lastMark = System.currentTimeMillis();
	}

	/**
	 * The first call with a label starts its timer, the second logs the label with the time in
	 * between and clears it.
	 */
	public static void markTime(String label) {
		long now = System.currentTimeMillis();
		Long start;
		synchronized (marks) {
			// Removing and re-putting under one lock keeps start and stop alternating per label,
			// even across threads.
			start = marks.remove(label);
			if (start == null) {
				marks.put(label, now);
			}
		}
		if (start != null) {
			LogUtil.debug(TAG, label + (now - start) + "ms");
		}
	}

	/**
	 * Logs the label with the time since the last markTime().
	 */
	public static void printTime(String label) {
		LogUtil.debug(TAG, label + ":" + (System.currentTimeMillis() - lastMark) + "ms");
	}

	/**
	 * lock.wait() for a caller that already holds lock's monitor; an interrupt just ends the wait.
	 */
	public static void wait(Object lock) {
		try {
			// Without the monitor, wait throws IllegalMonitorStateException, which is not caught
			// here.
			lock.wait();
		} catch (InterruptedException e) {
			// Catching the exception leaves the thread's interrupt flag cleared.
			LogUtil.debug(TAG, e);
		}
	}

	/**
	 * Thread.sleep; an interrupt just ends the sleep.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LogUtil.debug(TAG, e);
		}
	}
}
