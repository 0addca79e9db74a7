package com.ei.engine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import com.ei.engine.EISystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers on the Android side: EXIF orientation, sampled decoding, image size, assets and
 * rounded corners.
 */
public class ImageUtil {
	private static final String TAG = ImageUtil.class.getSimpleName();

	/**
	 * Width and height in pixels; two sizes are equal when both values are. Stored as JSON
	 * {"width":..,"height":..} in the preferences.
	 */
	public static class ImageSize {
		public int width;
		public int height;

		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ImageSize)) {
				return false;
			}
			ImageSize other = (ImageSize) o;
			return width == other.width && height == other.height;
		}

		@Override
		public int hashCode() {
			// Consistent with equals: equal sizes give equal hashes, so ImageSize works as a map
			// key.
			return width * 31 + height;
		}
	}

	/**
	 * Clockwise degrees (0, 90, 180 or 270) the EXIF orientation asks for; 0 when the file has no
	 * orientation or cannot be read.
	 */
	public static int readImageDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Mirrored and transposed orientations fall through to the default and give 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			LogUtil.debug(TAG, e);
			return 0;
		}
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least reqWidth x
	 * reqHeight, without any further scaling or rotation. The path may also be a file:// or
	 * content:// uri. Null when the image cannot be decoded.
	 */
	public static Bitmap loadThumbnailOnlySample(String path, int reqWidth, int reqHeight) {
		ImageSize size = getImageSize(path);
		if (size == null) {
			return null;
		}
		int sample = 1;
		// Doubling stops before either side would drop below the request. For 4000x3000 with
		// 1000x1000, 2000x1500 passes and 1000x750 fails, so sample is 2.
		while (size.width / (sample * 2) >= reqWidth && size.height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return decode(path, options);
	}

	/**
	 * Sampled decode, then scaled down (never up) to fit inside maxWidth x maxHeight keeping the
	 * aspect ratio.
	 */
	public static Bitmap loadThumbnail(String path, int maxWidth, int maxHeight) {
		// Sampling against the maximum keeps the decoded image at least that large, so the scaling
		// below only shrinks. For 4000x3000 into 1000x1000, sample 2 gives 2000x1500 and scale 0.5
		// gives 1000x750.
		Bitmap sample = loadThumbnailOnlySample(path, maxWidth, maxHeight);
		if (sample == null) {
			return null;
		}
		float scale = Math.min((float) maxWidth / sample.getWidth(), (float) maxHeight / sample.getHeight());
		if (scale >= 1) {
			return sample;
		}
		int w = Math.max(1, Math.round(sample.getWidth() * scale));
		int h = Math.max(1, Math.round(sample.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(sample, w, h, true);
		// createScaledBitmap can return its input when the size is unchanged, and recycling it
		// then would also destroy the result.
		if (scaled != sample) {
			sample.recycle();
		}
		return scaled;
	}

	/**
	 * Size read from the file header only; null when the file is not a readable image.
	 */
	public static ImageSize getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		// With inJustDecodeBounds no pixels are decoded. A failed decode leaves no positive size,
		// which this check catches.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		return new ImageSize(options.outWidth, options.outHeight);
	}

	/**
	 * Decodes an asset of the application, e.g. "collage/FreeBg/1.jpg"; null if it is missing.
	 */
	public static Bitmap loadBitmapFromAssets(String assetPath) {
		InputStream in = null;
		try {
			in = EISystem.instance.getAssets().open(assetPath);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtil.debug(TAG, e);
			return null;
		} finally {
			Utils.closeQuietly(in);
		}
	}

	/**
	 * New ARGB copy of the bitmap with its corners rounded by radius pixels (outside transparent).
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap only where the rounded rect was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes a plain path, a file:// uri or a content:// uri with the given options.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("content://")) {
			InputStream in = null;
			try {
				in = EISystem.instance.getContentResolver().openInputStream(Uri.parse(path));
				return BitmapFactory.decodeStream(in, null, options);
			} catch (IOException e) {
				LogUtil.debug(TAG, e);
				return null;
			} finally {
				Utils.closeQuietly(in);
			}
		}
		if (path.startsWith("file://")) {
			path = Uri.parse(path).getPath();
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
