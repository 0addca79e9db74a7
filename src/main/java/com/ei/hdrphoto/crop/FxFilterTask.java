/*
 * Reruns the current fx (fxParam.fxId) in the background and clears panel.filterTaskRunning. Back
 * on the UI thread it invalidates the picture and, if postFilterTask was called during the run,
 * starts one more run.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;

final class FxFilterTask extends AsyncTask<Void, Void, Void> {
	final FxPanel panel;
	
	@Override
	protected final Void doInBackground(Void... params) {
		return applyCurrentFx();
	}

	@Override
	protected final void onPostExecute(Void result) {
		panel.activity.invalidatePicture();
		if (panel.needFilterAgain) {
			panel.needFilterAgain = false;
			panel.postFilterTask();
		}
	}

	FxFilterTask(FxPanel panel) {
		this.panel = panel;
	}
	
	private Void applyCurrentFx() {
		try {
			panel.applyFx(panel.activity.fxParam.fxId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared on the worker thread, so a waiting FxApplyTask can proceed as soon as filtering
		// ends.
		panel.filterTaskRunning = false;
		return null;
	}
}
