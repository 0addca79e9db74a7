/*
 * Handles clicks on four bottom buttons of MainActivity by comparing the clicked view with each
 * button field on the activity. The first match runs its action and returns, and any other view is
 * ignored. The actions use the activity's save, share and album methods and the picture state in
 * App.pictureInfo.
 */
package com.ei.hdrphoto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ei.hdrphoto.share.ShareV2Activity;
import com.umeng.analytics.MobclickAgent;

final class BottomActionClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	@Override
	public final void onClick(View viewId) {
		
		if (viewId == activity.undoButton) {
			activity.exitWithConfirm(true);
			return;

		}
		
		if (viewId == activity.redoButton) {
			// Saves with the first argument true, while the shareButton branch passes false, then
			// opens ShareV2Activity and logs an analytics event.
			activity.saveImage(true, 1);
			Intent intent = new Intent(activity, ShareV2Activity.class);
			activity.startActivity(intent);	
			MobclickAgent.onEvent(activity, "process_share_count");
			
			return;
		}
		
		if (viewId == activity.shareButton) {
			activity.saveImage(false, 1);
			MobclickAgent.onEvent(activity, "process_save_count");
			return;
		}
		
		else if (viewId == activity.saveButton) {
			// Ask before leaving when the picture is neither saved nor auto-saved
			if (App.pictureInfo.isSaved() || App.pictureInfo.isAutoSave()) {
				activity.openAlbum();
			} else {
				final Bundle args = new Bundle();
				args.putInt("dialog", 4);
				activity.showDialog(1, args);
			}
			
			return;
		}
	}

	private BottomActionClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	BottomActionClickListener(MainActivity activity, byte b) {
		this(activity);
	}
}
