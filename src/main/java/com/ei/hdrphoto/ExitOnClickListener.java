/*
 * Dialog button listener that finishes the splash activity; the no-SD-card dialog uses it as its
 * only button.
 */
package com.ei.hdrphoto;

import android.content.DialogInterface;

/**
 * 退出
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;
	
	ExitOnClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which) {
		activity.finish();
	}
}
