/*
 * Builds a square thumbnail for each of the activity's initial URIs on a worker thread and passes
 * each one, with its URI, to addImage on the UI thread as soon as it is ready. While the task
 * runs, activity.busy is true and the confirm button is disabled. A stored small thumbnail found
 * through PictureQuery is used first; otherwise one is sampled from the file and cropped to
 * thumbSize.
 */
package com.ei.hdrphoto.picture.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.ei.engine.util.ImageUtil;
import com.ei.hdrphoto.cache.BitmapCache;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;

final class ThumbnailLoadTask extends AsyncTask<Object, Object, Object> {

	final AlbumMainActivity activity;

	ThumbnailLoadTask(AlbumMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.busy = true;
		activity.confirmButton.setEnabled(false);
	}

	@Override
	protected Object doInBackground(Object... params) {

		final int length = activity.initialUris.size();
		for (int i = 0; i < length; i++) {
			final Uri uri = activity.initialUris.get(i);
			String path = null;
			// File URIs are looked up by their filesystem path; other schemes use the full URI
			// string, so a content URI stays as it is.
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else {
				path = uri.toString();
			}

			Bitmap thumbnail = null;

			CollectionPicture picture = PictureQuery.findByPath(
					activity.getApplicationContext(), path);
			if (picture != null) {
				String thumbnailPath = picture.getSmallThumbnail();
				thumbnail = BitmapFactory.decodeFile(thumbnailPath);
			}
			// Also reached when the stored thumbnail file is missing or can't be decoded, because
			// decodeFile then returns null.
			if (thumbnail == null) {
				thumbnail = ImageUtil.loadThumbnailOnlySample(path,
						activity.thumbSize, activity.thumbSize);

				final int degree = ImageUtil.readImageDegree(path);
				thumbnail = BitmapCache.cropBitmap(activity.thumbSize,
						activity.thumbSize, degree, thumbnail, true);
			}

			publishProgress(thumbnail, uri);
		}
		// Runs on the worker thread once all thumbnails are published, possibly before the last
		// addImage calls have run on the UI thread.
		AlbumMainActivity.updateCount(activity);
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// The values come as published above: the Bitmap first, then its Uri.
		final Bitmap thumbnail = (Bitmap) values[0];
		final Uri uri = (Uri) values[1];
		activity.addImage(thumbnail, uri, false);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		activity.busy = false;
		activity.confirmButton.setEnabled(true);
	}
}
