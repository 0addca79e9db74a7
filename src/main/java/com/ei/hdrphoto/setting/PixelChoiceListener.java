/*
 * Dialog click handler that maps the chosen item to a pixel count and stores it as
 * share_pic_pixel, the value SettingPrefs.getSharePixel returns (default 900000).
 */
package com.ei.hdrphoto.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ei.hdrphoto.App;

final class PixelChoiceListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;

	private final int[] pixelOptions;

	PixelChoiceListener(SettingActivity activity, int[] pixelOptions) {
		this.activity = activity;
		this.pixelOptions = pixelOptions;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// pixelOptions must line up with the dialog items; with options {300000, 900000}, a click
		// on item 1 stores 900000.
		final int pixel = this.pixelOptions[which];
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				App.instance).edit();
		editor.putInt("share_pic_pixel", pixel);
		editor.commit();
		dialog.dismiss();
	}
}
