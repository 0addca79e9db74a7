/*
 * Stand-in for the native HdrMerge of libhdrmerge / libmerge: exposure fusion of two or more
 * shots of one scene (from files or Utils image handles). Each pixel of the result is the average
 * of the shots weighted by how well exposed that pixel is in each of them (smoothed weights);
 * optional alignment by median threshold bitmaps (a whole-image shift) and ghost removal (pixels
 * that moved between the shots come from the best exposed shot only). Reports progress 0..100 to
 * the listener and stops when asked. Computed in Java.
 */
package com.ei.engine.shadows;

import com.ei.engine.image.HdrMerge;
import com.ei.engine.image.HdrMerge.OnHdrMergeProgressListener;
import com.ei.engine.util.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(value = HdrMerge.class, isInAndroidSdk = false)
public class ShadowHdrMerge {

	/**
	 * A running merge, found by the id its HdrMerge object passes (its hashCode).
	 */
	private static final class Job {
		volatile boolean stopped;
	}

	private static final Map<Integer, Job> jobs = new HashMap<Integer, Job>();

	/** Spread of the well-exposedness curve around mid grey (0..1 scale). */
	private static final float SIGMA = 0.2f;

	@Implementation
	protected static void init() {
		synchronized (jobs) {
			jobs.clear();
		}
	}

	/**
	 * Stops every running merge and forgets them all.
	 */
	@Implementation
	protected static void free() {
		synchronized (jobs) {
			for (Job job : jobs.values()) {
				job.stopped = true;
			}
			jobs.clear();
		}
	}

	/**
	 * Merges the picture files and writes the result as JPEG to path; nothing is written when a
	 * file cannot be read or the merge is stopped.
	 */
	@Implementation
	protected static void merge(String[] paths, String path, boolean align, boolean ghost,
			OnHdrMergeProgressListener listener, int id) {
		Job job = start(id);
		ImageBuffer[] images = new ImageBuffer[paths.length];
		for (int i = 0; i < paths.length; i++) {
			int handle = Utils.createIplImageByPath(paths[i]);
			images[i] = ImageBuffer.read(handle);
			Utils.releaseIplImage(handle);
			if (images[i] == null || job.stopped) {
				return;
			}
			progress(listener, 5 + 20 * (i + 1) / paths.length);
		}
		ImageBuffer result = fuse(images, align, ghost, listener, job);
		if (result == null || job.stopped) {
			return;
		}
		int handle = result.toHandle(3);
		Utils.saveIplImage(handle, path);
		Utils.releaseIplImage(handle);
		progress(listener, 100);
	}

	/**
	 * Merges the images of the handles (left as they are).
	 * 
	 * @return a new 3-channel image, 0 if an input is missing, the sizes differ or the merge was
	 *         stopped
	 */
	@Implementation
	protected static int merge2(int[] addrs, boolean align, boolean ghost, OnHdrMergeProgressListener listener,
			int id) {
		Job job = start(id);
		ImageBuffer[] images = new ImageBuffer[addrs.length];
		for (int i = 0; i < addrs.length; i++) {
			images[i] = ImageBuffer.read(addrs[i]);
			if (images[i] == null) {
				return 0;
			}
		}
		progress(listener, 25);
		ImageBuffer result = fuse(images, align, ghost, listener, job);
		if (result == null || job.stopped) {
			return 0;
		}
		progress(listener, 100);
		return result.toHandle(3);
	}

	@Implementation
	protected static void stop(int id) {
		synchronized (jobs) {
			Job job = jobs.get(id);
			if (job != null) {
				job.stopped = true;
			}
		}
	}

	@Implementation
	protected static void removeId(int id) {
		synchronized (jobs) {
			jobs.remove(id);
		}
	}

	private static Job start(int id) {
		Job job = new Job();
		synchronized (jobs) {
			jobs.put(id, job);
		}
		return job;
	}

	private static void progress(OnHdrMergeProgressListener listener, int value) {
		if (listener != null) {
			listener.onProgress(value);
		}
	}

	// ---------------------------------------------------------------- fusion

	/**
	 * Null when the merge was stopped or the shots differ in size.
	 */
	private static ImageBuffer fuse(ImageBuffer[] images, boolean align, boolean ghost,
			OnHdrMergeProgressListener listener, Job job) {
		int n = images.length;
		if (n == 0) {
			return null;
		}
		int w = images[0].width;
		int h = images[0].height;
		for (ImageBuffer image : images) {
			if (image.width != w || image.height != h) {
				return null;
			}
		}
		if (n == 1) {
			return images[0].copy();
		}
		float[][] lum = new float[n][];
		for (int k = 0; k < n; k++) {
			lum[k] = luminance(images[k]);
		}
		// The shot whose mean is nearest mid grey is the reference for alignment and ghosts.
		int ref = 0;
		float[] mean = new float[n];
		for (int k = 0; k < n; k++) {
			float sum = 0;
			for (float v : lum[k]) {
				sum += v;
			}
			mean[k] = sum / lum[k].length;
			if (Math.abs(mean[k] - 127.5f) < Math.abs(mean[ref] - 127.5f)) {
				ref = k;
			}
		}
		if (align) {
			for (int k = 0; k < n; k++) {
				if (k != ref) {
					int[] shift = alignShift(lum[ref], lum[k], w, h);
					images[k] = translate(images[k], shift[0], shift[1]);
					lum[k] = luminance(images[k]);
				}
				if (job.stopped) {
					return null;
				}
			}
		}
		progress(listener, 40);

		float[][] weights = new float[n][w * h];
		for (int k = 0; k < n; k++) {
			int[] px = images[k].pixels;
			float[] wk = weights[k];
			for (int i = 0; i < px.length; i++) {
				int c = px[i];
				wk[i] = wellExposed(ImageBuffer.red(c)) * wellExposed(ImageBuffer.green(c))
						* wellExposed(ImageBuffer.blue(c)) + 1e-6f;
			}
		}
		if (ghost) {
			// A pixel whose brightness does not follow the exposure ratio of its shot moved
			// between the shots: only the reference shot counts there.
			for (int k = 0; k < n; k++) {
				if (k == ref) {
					continue;
				}
				float ratio = mean[k] / Math.max(1f, mean[ref]);
				for (int i = 0; i < w * h; i++) {
					float expected = Math.min(255f, lum[ref][i] * ratio);
					float v = lum[k][i];
					if (v > 20 && v < 235 && expected > 20 && expected < 235 && Math.abs(v - expected) > 40) {
						weights[k][i] = 0;
					}
				}
			}
		}
		if (job.stopped) {
			return null;
		}
		int radius = Math.max(1, Math.min(w, h) / 100);
		for (int k = 0; k < n; k++) {
			boxBlur(weights[k], w, h, radius);
		}
		progress(listener, 60);

		ImageBuffer out = new ImageBuffer(w, h);
		for (int y = 0; y < h; y++) {
			if (job.stopped) {
				return null;
			}
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				float total = 0, r = 0, g = 0, b = 0;
				for (int k = 0; k < n; k++) {
					float wk = weights[k][i];
					int c = images[k].pixels[i];
					total += wk;
					r += wk * ImageBuffer.red(c);
					g += wk * ImageBuffer.green(c);
					b += wk * ImageBuffer.blue(c);
				}
				if (total <= 0) {
					out.pixels[i] = images[ref].pixels[i] | 0xFF000000;
				} else {
					out.pixels[i] = ImageBuffer.argb(255, r / total, g / total, b / total);
				}
			}
			if (y % 64 == 63) {
				progress(listener, 60 + 35 * y / h);
			}
		}
		progress(listener, 95);
		return out;
	}

	private static float wellExposed(int v) {
		float d = v / 255f - 0.5f;
		return (float) Math.exp(-d * d / (2 * SIGMA * SIGMA));
	}

	private static float[] luminance(ImageBuffer image) {
		float[] lum = new float[image.pixels.length];
		for (int i = 0; i < lum.length; i++) {
			lum[i] = ImageBuffer.luma(image.pixels[i]);
		}
		return lum;
	}

	/**
	 * Box blur of a weight map, horizontal then vertical, edges repeated.
	 */
	private static void boxBlur(float[] values, int w, int h, int r) {
		float[] tmp = new float[values.length];
		boxPass(values, tmp, w, h, r, true);
		boxPass(tmp, values, w, h, r, false);
	}

	private static void boxPass(float[] src, float[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			double sum = 0;
			for (int k = -r; k <= r; k++) {
				sum += src[base + Math.min(len - 1, Math.max(0, k)) * step];
			}
			for (int i = 0; i < len; i++) {
				dst[base + i * step] = (float) (sum / (2 * r + 1));
				sum += src[base + Math.min(len - 1, i + r + 1) * step] - src[base + Math.max(0, i - r) * step];
			}
		}
	}

	// ---------------------------------------------------------------- alignment

	/**
	 * Shift (dx, dy) that moves image b onto image a, found with median threshold bitmaps on a
	 * pyramid: from the coarsest level down, each level doubles the shift and tries the 9
	 * neighbours of it.
	 */
	private static int[] alignShift(float[] a, float[] b, int w, int h) {
		int levels = 0;
		while (levels < 6 && Math.min(w, h) >> (levels + 1) >= 32) {
			levels++;
		}
		float[][] pa = new float[levels + 1][];
		float[][] pb = new float[levels + 1][];
		int[] ws = new int[levels + 1];
		int[] hs = new int[levels + 1];
		pa[0] = a;
		pb[0] = b;
		ws[0] = w;
		hs[0] = h;
		for (int l = 1; l <= levels; l++) {
			ws[l] = ws[l - 1] / 2;
			hs[l] = hs[l - 1] / 2;
			pa[l] = halve(pa[l - 1], ws[l - 1], ws[l], hs[l]);
			pb[l] = halve(pb[l - 1], ws[l - 1], ws[l], hs[l]);
		}
		int sx = 0, sy = 0;
		for (int l = levels; l >= 0; l--) {
			sx *= 2;
			sy *= 2;
			float ma = median(pa[l]);
			float mb = median(pb[l]);
			long best = Long.MAX_VALUE;
			int bx = sx, by = sy;
			for (int dy = -1; dy <= 1; dy++) {
				for (int dx = -1; dx <= 1; dx++) {
					long err = bitmapError(pa[l], pb[l], ws[l], hs[l], ma, mb, sx + dx, sy + dy);
					if (err < best) {
						best = err;
						bx = sx + dx;
						by = sy + dy;
					}
				}
			}
			sx = bx;
			sy = by;
		}
		return new int[] { sx, sy };
	}

	private static float[] halve(float[] src, int sw, int w, int h) {
		float[] dst = new float[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = 2 * y * sw + 2 * x;
				dst[y * w + x] = (src[i] + src[i + 1] + src[i + sw] + src[i + sw + 1]) / 4;
			}
		}
		return dst;
	}

	private static float median(float[] values) {
		int[] histogram = new int[256];
		for (float v : values) {
			histogram[Math.min(255, Math.max(0, (int) v))]++;
		}
		int sum = 0;
		for (int v = 0; v < 256; v++) {
			sum += histogram[v];
			if (sum * 2 >= values.length) {
				return v;
			}
		}
		return 127;
	}

	/**
	 * Pixels where the two threshold bitmaps differ when b is moved by (dx, dy); pixels within 4
	 * of their median are left out as noise.
	 */
	private static long bitmapError(float[] a, float[] b, int w, int h, float ma, float mb, int dx, int dy) {
		long err = 0;
		for (int y = Math.max(0, dy); y < Math.min(h, h + dy); y++) {
			for (int x = Math.max(0, dx); x < Math.min(w, w + dx); x++) {
				float va = a[y * w + x];
				float vb = b[(y - dy) * w + (x - dx)];
				if (Math.abs(va - ma) <= 4 || Math.abs(vb - mb) <= 4) {
					continue;
				}
				if ((va > ma) != (vb > mb)) {
					err++;
				}
			}
		}
		return err;
	}

	/**
	 * Image moved by (dx, dy), edge pixels repeated into the uncovered border.
	 */
	private static ImageBuffer translate(ImageBuffer image, int dx, int dy) {
		if (dx == 0 && dy == 0) {
			return image;
		}
		int w = image.width;
		int h = image.height;
		ImageBuffer out = new ImageBuffer(w, h);
		for (int y = 0; y < h; y++) {
			int sy = Math.min(h - 1, Math.max(0, y - dy));
			for (int x = 0; x < w; x++) {
				int sx = Math.min(w - 1, Math.max(0, x - dx));
				out.pixels[y * w + x] = image.pixels[sy * w + sx];
			}
		}
		return out;
	}
}
