/*
 * AsyncTask that runs the splash activity's picture-folder scan on a background thread with the
 * given context. It has no result and no post-execute step.
 */
package com.ei.hdrphoto;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 后台扫描"我的相册"的文件夹
 */
final class PictureScanTask extends AsyncTask<Void, Void, Void> {
	final SplashActivity activity;
	private Context context;

	public PictureScanTask(SplashActivity acitivity, Context context) {
		this.activity = acitivity;
		this.context = context;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		activity.scanPictureFolder(context);
		return null;
	}
}
