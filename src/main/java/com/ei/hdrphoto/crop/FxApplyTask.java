/*
 * Applies one chosen fx to the picture off the UI thread while a loading dialog is showing.
 * onPreExecute shows the dialog, doInBackground waits for any running FxFilterTask to clear
 * panel.filterTaskRunning and then calls panel.applyFx, and onPostExecute dismisses the dialog and
 * refreshes the picture.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.LoadingDialog;

final class FxApplyTask extends AsyncTask<Object, Void, Boolean> {
	final FxPanel panel;
	
	@Override
	protected final Boolean doInBackground(Object... params) {
		return runFxTask();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		dialog.dismiss();
		panel.activity.refreshPicture();
	}

	@Override
	protected final void onPreExecute() {
		dialog = new LoadingDialog(panel.activity);
		dialog.setMessageRes(R.string.waiting);
		dialog.show();
	}

	public FxApplyTask(FxPanel panel, int fxId) {
		this.panel = panel;
		this.fxId = fxId;
	}
	
	private LoadingDialog dialog;
	private int fxId;
	
	private Boolean runFxTask() {
		// Polls every 10 ms so this fx never runs at the same time as a blend re-filter on the
		// shared filter.
		while (panel.filterTaskRunning) {
			Utils.sleep(10);
		}
		try {
			panel.applyFx(fxId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
