/*
 * Exports the current picture on a background thread while a loading dialog is shown. AsyncTask
 * runs onPreExecute, doInBackground and onPostExecute in that order. The dialog therefore appears
 * before the export and closes before a toast names the export directory.
 */
package com.ei.hdrphoto.picture.album;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.setting.SettingPrefs;
import com.ei.hdrphoto.widget.LoadingDialog;

final class SavePictureTask extends AsyncTask<Object, Object, Object> {

	LoadingDialog progressDialog;
	final PreviewAndDetailBaseActivity activity;

	SavePictureTask(PreviewAndDetailBaseActivity activity) {
		this.activity = activity;
		progressDialog = new LoadingDialog(activity);
	}

	@Override
	protected Object doInBackground(Object... params) {
		PictureFileHelper.exportPictures(activity.getApplicationContext(),
				activity.currentPicture());
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		progressDialog.dismiss();
		Toast.makeText(
				activity,
				activity.getString(R.string.pdb_toast_save_message_v2,
						SettingPrefs.getExportDir()), Toast.LENGTH_SHORT)
				.show();
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.setMessageRes(R.string.common_loading_message);
		progressDialog.show();
	}
	
}
