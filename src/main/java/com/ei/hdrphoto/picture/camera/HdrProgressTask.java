package com.ei.hdrphoto.picture.camera;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.ei.engine.util.Utils;

/**
 * Advances the progress bar by 1 about every 90 ms. It stops 5 short of the maximum, so it never
 * shows as complete on its own, or when it is cancelled (no progress arrives then).
 */
final class HdrProgressTask extends AsyncTask {

	final HDRPreviewActivity activity;

	HdrProgressTask(HDRPreviewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		while (!isCancelled() && ((this.activity.progressBar.getMax() - 5) > this.activity.progressBar.getProgress())) {
			publishProgress();
			Utils.sleep(90);
		}
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object... args) {
		final ProgressBar progressBar = this.activity.progressBar;
		// Runs on the UI thread, because progress bars must be changed there.
		progressBar.setProgress(progressBar.getProgress() + 1);
	}
}
