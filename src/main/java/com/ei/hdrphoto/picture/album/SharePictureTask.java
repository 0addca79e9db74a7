/*
 * Builds a share image from the current picture's path on a background thread and stores the
 * resulting path in the given PictureInfo. It then calls ShareV2Activity.decrementPending.
 */
package com.ei.hdrphoto.picture.album;

import android.os.AsyncTask;

import com.ei.hdrphoto.cache.ShareImageHelper;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.hdrphoto.share.ShareV2Activity;

final class SharePictureTask extends AsyncTask<Object, Object, Object> {

	private final PictureInfo info;
	final PreviewAndDetailBaseActivity activity;

	SharePictureTask(PreviewAndDetailBaseActivity activity, PictureInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String sharePath = ShareImageHelper.createShareImage(activity
				.currentPicture().getPath());
		// The path is stored before decrementPending runs, so it is already set when that call
		// happens.
		info.setSharePath(sharePath);
		ShareV2Activity.decrementPending();
		return null;
	}
	
}
