/*
 * Runnable that, when run, stores the given bitmap in the activity's previewBitmap field and shows
 * it in previewImage, keeping the two in step.
 */
package com.ei.hdrphoto.picture.camera;

import android.graphics.Bitmap;

final class BitmapUpdater implements Runnable {
	private final Bitmap bitmap;
	final CameraActivity activity;

	BitmapUpdater(CameraActivity activity, Bitmap bitmap) {
		super();

		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		this.activity.previewBitmap = this.bitmap;
		this.activity.previewImage.setImageBitmap(this.bitmap);
	}
}
