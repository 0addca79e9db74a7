/*
 * When a delete is confirmed, removes the gallery's selected picture from the activity's list,
 * deletes its file and refreshes the adapter. It then either closes the screen or fixes the
 * selection.
 */
package com.ei.hdrphoto.picture.album;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final PreviewAndDetailBaseActivity activity;
	
	DeleteConfirmListener(PreviewAndDetailBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PictureFileHelper.deletePicture(activity,
				activity.pictures.remove(activity.gallery
						.getSelectedItemPosition()));
		activity.adapter.notifyDataSetChanged();
		if (activity.pictures.size() == 0) {
			// 最后一张删除完了以后返回
			activity.finish();
		} else {
			// If the deleted item was the last one, the old index now equals the size, so the
			// selection steps back. Deleting index 2 of 3 leaves 2 items and selects index 1.
			if (activity.pictures.size() == activity.gallery
					.getSelectedItemPosition()) {
				activity.gallery.setSelection(activity.pictures.size() - 1);
			}
			activity.scheduleSelection(activity.gallery
					.getSelectedItemPosition());
		}
	}
	
}
