/*
 * Loads bitmaps for the activity's selected URIs through CollageActivity on a worker thread, then
 * sets RESULT_OK and finishes the activity. Dialog 5 is shown before the work and dismissed after
 * it, both on the UI thread.
 */
package com.ei.hdrphoto.picture.album;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.ei.hdrphoto.collage.CollageActivity;

import java.util.ArrayList;

final class CollageTask extends AsyncTask<Object, Object, Object> {

	final AlbumMainActivity activity;

	CollageTask(AlbumMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showDialog(5, null);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// loadBitmaps gets its own list rather than the activity's selectedUris collection.
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.addAll(activity.selectedUris);
		CollageActivity.loadBitmaps(uris);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		activity.dismissDialog(5);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
