/*
 * Dialog button listener that saves the activity's image with the stored mode, passing false as
 * the first argument, whichever button was clicked.
 */
package com.ei.hdrphoto;

import android.content.DialogInterface;

/**
 * 模式选择监听
 */
final class ModeSelectListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final Integer mode; // 保存模式
	
	ModeSelectListener(MainActivity activity, Integer mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which) {
		activity.saveImage(false, mode.intValue());
	}
}
