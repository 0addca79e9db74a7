/*
 * Background task that waits until BracketCapture.done is set, then copies two image files into
 * the album directory under newly generated names. It asks the media scanner to index each copy. A
 * failure on one file is printed and does not stop the other.
 */
package com.ei.hdrphoto.picture.camera;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.picture.album.PictureFileHelper;
import com.ei.hdrphoto.picture.camera.capture.BracketCapture;

import java.io.File;

final class SaveToAlbumTask extends AsyncTask {
	final HDRPreviewActivity activity;
	String leftPath;
	String rightPath;
	ContentResolver resolver;

	@Override
	protected final Object doInBackground(Object... params) {
		return saveImages();
	}

	public SaveToAlbumTask(HDRPreviewActivity activity, String leftPath, String rightPath) {
		super();
		this.activity = activity;
		this.leftPath = leftPath;
		this.rightPath = rightPath;
		this.resolver = activity.getContentResolver();
	}

	private Void saveImages() {
		// Polls every 10 ms with no timeout, on the task's background thread, so the copies start
		// only after the bracket capture reports done.
		while (!BracketCapture.done) {
			Utils.sleep(10);
		}
		saveToAlbum(leftPath);
		saveToAlbum(rightPath);

		return null;
	}

	private void saveToAlbum(String path) {
		try {
			File src = new File(path);
			// The file name adds a random part to the time, so the two copies made in the same
			// millisecond rarely share a name.
			File dst = new File(App.albumPath, PictureFileHelper.generateFileName("jpg"));

			Utils.copyFile(src, dst);

			ContentResolver cr = resolver;
			String filePath = dst.getAbsolutePath();

			Utils.markTime("save to album:");
			File file = new File(filePath);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				// The broadcast lets the new copy appear in gallery apps without waiting for a
				// full media rescan.
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				App.instance.sendBroadcast(scanIntent);
				Utils.markTime("save to album:");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
