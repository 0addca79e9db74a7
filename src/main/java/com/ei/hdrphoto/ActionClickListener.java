/*
 * Dialog button listener that opens the album through the owning MainActivity, whichever button
 * was clicked.
 */
package com.ei.hdrphoto;

import android.content.DialogInterface;

/**
 * 操作监听
 */
final class ActionClickListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	ActionClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.openAlbum();
	}
}
