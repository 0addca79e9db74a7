/*
 * Stores the id of the last album under "last_album" in the "album_setting" shared preferences.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.content.SharedPreferences;

public final class AlbumPreferences {
	
	public static final void saveLastAlbum(Context context, int id) {
		SharedPreferences preferences = context.getSharedPreferences("album_setting", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("last_album", id);
		// commit writes synchronously, so the calling thread waits for the write to finish.
		editor.commit();
	}
}
