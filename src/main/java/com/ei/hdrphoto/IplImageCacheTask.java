/*
 * Builds native image handles from the activity's thumbnail on a background thread: a source image
 * made from the thumbnail, and a clone of it stored as thumbnailImageId. A zero id means a handle
 * is not yet made, so an existing handle is kept. With no thumbnail, nothing is created.
 */
package com.ei.hdrphoto;

import android.os.AsyncTask;

import com.ei.engine.image.NavImage;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;

final class IplImageCacheTask extends AsyncTask {
	final MainActivity activity;

	@Override
	protected final Object doInBackground(Object... result) {
		LogUtil.debug(MainActivity.TAG, "Create ipl image cache:>>>>>" + activity.sourceImageId);
		if (activity.thumbnail != null) {
			if (activity.sourceImageId == 0) {
				activity.sourceImageId = (Utils.createIplImageByNavImage(NavImage.createNavImage(activity.thumbnail)));
			}
			LogUtil.debug(MainActivity.TAG, "Create ipl image cache:<<<<<" + activity.sourceImageId);
			if (activity.thumbnailImageId == 0) {
				activity.thumbnailImageId = (Utils.cloneIplImage(activity.sourceImageId));
			}
		}
		return null;
	}

	private IplImageCacheTask(MainActivity activity) {
		super();
		this.activity = activity;
	}

	IplImageCacheTask(MainActivity activity, byte b) {
		this(activity);
	}
}
