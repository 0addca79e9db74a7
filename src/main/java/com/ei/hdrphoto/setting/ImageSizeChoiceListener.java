/*
 * Dialog click handler that saves the picture size picked from a list as the current picture size,
 * then closes the dialog.
 */
package com.ei.hdrphoto.setting;

import android.content.DialogInterface;

import com.ei.engine.util.ImageUtil;

import java.util.List;

final class ImageSizeChoiceListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;

	private final List sizes;

	ImageSizeChoiceListener(SettingActivity activity, List sizes) {
		this.activity = activity;
		this.sizes = sizes;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The clicked index must be a valid position in sizes, and each entry must be an ImageSize
		// or the cast throws.
		final ImageUtil.ImageSize size = (ImageUtil.ImageSize) this.sizes
				.get(which);
		SettingPrefs.saveCurrentPictureSize(size);
		dialog.dismiss();
	}
}
