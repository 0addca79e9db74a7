/*
 * Waits off the main thread until the main scroll view has been laid out, then scrolls it on the
 * main thread to the saved horizontal offset.
 */
package com.ei.hdrphoto;

import android.os.AsyncTask;

import com.ei.engine.util.Utils;

final class InitialScrollTask extends AsyncTask<Object, Void, Object> {
	
	final MainActivity activity;
	
	InitialScrollTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Polls every 10 ms until layout gives a non-zero width; the loop has no time limit.
		while (activity.mainScrollView.getWidth() == 0) {
			Utils.sleep(10);
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.mainScrollView.scrollTo(activity.mainScrollX, 0);
	}
}
