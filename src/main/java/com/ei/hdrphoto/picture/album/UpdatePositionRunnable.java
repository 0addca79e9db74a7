/*
 * Refreshes the title counter and the action buttons for the picture at a given position. HDR
 * pictures show only the reprocess button. Other pictures show collage, share and resize, with
 * collage and resize disabled when the image file exceeds their size limits.
 */
package com.ei.hdrphoto.picture.album;

import android.view.View;

import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.ImageUtil.ImageSize;
import com.ei.hdrphoto.picture.entity.CollectionPicture;

final class UpdatePositionRunnable implements Runnable {

	private final int position;
	final PreviewAndDetailBaseActivity activity;

	UpdatePositionRunnable(PreviewAndDetailBaseActivity activity, 
			int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		// Positions are zero-based, so position 2 of 10 pictures shows 3/10.
		activity.titleText.setText((new StringBuilder())
				.append(1 + position).append("/").append(activity.pictures
						.size()).toString());
		CollectionPicture pic = activity.pictures.get(position);

		if (pic.isHdr()) {
			// The buttons are switched only when the reprocess button is not yet in the wanted
			// state, so repeated calls for the same kind of picture leave them alone.
			if (activity.reprocessButton.getVisibility() != View.VISIBLE) {
				activity.collageButton.setVisibility(View.INVISIBLE);
				activity.shareButton.setVisibility(View.INVISIBLE);
				activity.resizeButton.setVisibility(View.INVISIBLE);
				activity.reprocessButton.setVisibility(View.VISIBLE);
			}
		} else {
			ImageSize sourceImageSize = ImageUtil.getImageSize(pic.getPath());
			// A 5000x3000 image exceeds the 4500 limit, so collage is disabled, but it stays under
			// 8000, so resize stays enabled.
			if (sourceImageSize.width > 4500 || sourceImageSize.height > 4500) {
				activity.collageButton.setEnabled(false);
			} else {
				activity.collageButton.setEnabled(true);
			}
			if (sourceImageSize.width > 8000 || sourceImageSize.height > 8000) {
				activity.resizeButton.setEnabled(false);
			} else {
				activity.resizeButton.setEnabled(true);
			}
			if (activity.reprocessButton.getVisibility() != View.INVISIBLE) {
				activity.collageButton.setVisibility(View.VISIBLE);
				activity.shareButton.setVisibility(View.VISIBLE);
				activity.resizeButton.setVisibility(View.VISIBLE);
				activity.reprocessButton.setVisibility(View.INVISIBLE);
			}
		}
	}

}
