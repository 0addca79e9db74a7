/*
 * Loads picture info for the current picture into App.pictureInfo, then brings MainActivity
 * forward and dismisses the loading dialog.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Intent;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.widget.LoadingDialog;

final class ReturnToMainRunnable implements Runnable {

	private final LoadingDialog dialog;
	final PreviewAndDetailBaseActivity activity;

	ReturnToMainRunnable(PreviewAndDetailBaseActivity activity,
			LoadingDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		App.pictureInfo = LoadPictureInfoTask.loadPictureInfo(activity.currentPicture().getPath());
		Intent i = new Intent(activity, MainActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, a MainActivity already in the task is brought to the top
		// and the activities above it are closed.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		dialog.dismiss();
	}
	
}
