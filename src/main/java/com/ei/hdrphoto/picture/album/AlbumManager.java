package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.provider.BaseColumns;

import com.ei.hdrphoto.db.PicturesTable;
import com.ei.hdrphoto.db.helper.ContentHelper;
import com.ei.hdrphoto.picture.entity.CollectionPicture;

/**
 * Keeps the collection in step with the files on the card.
 */
public final class AlbumManager {

	/**
	 * Drops the row of a picture whose original can no longer be read. Unlike
	 * PictureFileHelper.deletePicture, no file is touched.
	 */
	public static void removeInvalidPicture(Context context, CollectionPicture picture) {
		// Matches the row by _id only. A failed delete is logged by ContentHelper and otherwise
		// ignored.
		ContentHelper.delete(context, context.getContentResolver(), PicturesTable.CONTENT_URI,
				BaseColumns._ID + "=?", new String[] {String.valueOf(picture.get_id())});
	}
}
