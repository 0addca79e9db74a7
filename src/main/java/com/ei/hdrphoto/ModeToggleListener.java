/*
 * Dialog button listener that ends editing, passing true only when the stored mode is 2. mode is
 * unboxed, so it must not be null.
 */
package com.ei.hdrphoto;

import android.content.DialogInterface;

/**
 * 模式切换监听
 */
final class ModeToggleListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final Integer mode; // 保存模式
	
	ModeToggleListener(MainActivity activity, Integer mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which) {
		activity.finishEditing(mode.intValue() == 2);
	}
}
