/*
 * Stand-in for the native half of com.ei.engine.image.NavImage (libeibitmap / libeiengine):
 * copies pixels between the NavImage's Bitmap and its Utils image handle, in place.
 */
package com.ei.engine.shadows;

import android.graphics.Bitmap;

import com.ei.engine.image.NavImage;
import com.ei.engine.util.Utils;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = NavImage.class, isInAndroidSdk = false)
public class ShadowNavImage {
	@RealObject
	private NavImage realNavImage;

	/**
	 * Bitmap pixels into the existing image of the handle (which keeps its channel count).
	 */
	@Implementation
	protected void Bitmap2IplImage() {
		int handle = realNavImage.getIplImage();
		Bitmap bm = realNavImage.getBitmap();
		if (handle == 0 || bm == null) {
			return;
		}
		ImageBuffer.fromBitmap(bm).writeTo(handle);
	}

	/**
	 * The 3-channel image of the handle into the same Bitmap object, opaque.
	 */
	@Implementation
	protected void IplImage2Bitmap() {
		copyToBitmap(Utils.getBitmapFromIplImage(realNavImage.getIplImage()));
	}

	/**
	 * The 4-channel image of the handle into the same Bitmap object, alpha kept. Like the library,
	 * this writes the straight (not premultiplied) ARGB values into the bitmap's memory as they
	 * are; FrameFilter.updateBitmap then reads that memory back and sets it as pixels.
	 */
	@Implementation
	protected void IplImage2Bitmap4() {
		Bitmap bm = realNavImage.getBitmap();
		ImageBuffer image = ImageBuffer.read(realNavImage.getIplImage());
		if (image == null || bm == null) {
			return;
		}
		if (image.width != bm.getWidth() || image.height != bm.getHeight()) {
			copyToBitmap(image.toBitmap());
			return;
		}
		bm.copyPixelsFromBuffer(IntBuffer.wrap(image.pixels));
	}

	/**
	 * The library unlocked the Bitmap's pixel buffer here; the copies above never lock it, so
	 * there is nothing to release.
	 */
	@Implementation
	protected void releasePixels() {
	}

	private void copyToBitmap(Bitmap image) {
		Bitmap bm = realNavImage.getBitmap();
		if (image == null || bm == null) {
			return;
		}
		int w = Math.min(image.getWidth(), bm.getWidth());
		int h = Math.min(image.getHeight(), bm.getHeight());
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		bm.setPixels(pixels, 0, w, 0, 0, w, h);
		image.recycle();
	}
}
