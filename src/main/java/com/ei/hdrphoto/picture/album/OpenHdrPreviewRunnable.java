/*
 * Opens the HDR preview for the current picture. It loads picture info for the picture's first two
 * paths into HDRPreviewActivity's static fields, starts that activity, then dismisses the loading
 * dialog and finishes this one.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Intent;

import com.ei.hdrphoto.picture.camera.HDRPreviewActivity;
import com.ei.hdrphoto.widget.LoadingDialog;

final class OpenHdrPreviewRunnable implements Runnable {

	private final LoadingDialog dialog;
	final PreviewAndDetailBaseActivity activity;

	OpenHdrPreviewRunnable(PreviewAndDetailBaseActivity activity,
			LoadingDialog dialog) {
		this.activity = activity; 
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// The static fields are set before startActivity, so they are already in place when
		// HDRPreviewActivity starts. getMultiPath must hold at least two entries.
		HDRPreviewActivity.leftPicture = LoadPictureInfoTask
				.loadPictureInfo(activity.currentPicture()
						.getMultiPath()[0]);
		HDRPreviewActivity.rightPicture = LoadPictureInfoTask
				.loadPictureInfo(activity.currentPicture()
						.getMultiPath()[1]);
		Intent i = new Intent(activity, HDRPreviewActivity.class);
		activity.startActivity(i);
		dialog.dismiss();
		activity.finish();
	}
	
}
