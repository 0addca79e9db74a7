package com.ei.hdrphoto.picture.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ei.hdrphoto.query.PictureQuery;

/**
 * Reloads every picture whenever the broadcast arrives, replacing both the activity's list and the
 * adapter's list.
 */
final class ReloadReceiver extends BroadcastReceiver {

	final PreviewAndDetailBaseActivity activity;
	
	ReloadReceiver(PreviewAndDetailBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.pictures = PictureQuery.queryAll(activity);
		// queryAll gives null once no picture is left; as after the last delete, the screen closes.
		if (activity.pictures == null) {
			activity.finish();
			return;
		}
		activity.adapter.setPictures(activity.pictures);
	}
	
}
