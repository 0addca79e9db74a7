/*
 * Reloads the album list when the first page of the switcher is showing, or otherwise reopens the
 * selected album. Callbacks run on the handler the fragment passes in.
 */
package com.ei.hdrphoto.picture.album;

import android.database.ContentObserver;
import android.os.Handler;

final class MediaChangeObserver extends ContentObserver {

	final AlbumPickerFragment fragment;

	public MediaChangeObserver(AlbumPickerFragment fragment, Handler handler) {
		super(handler);
		this.fragment = fragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		if (fragment.viewSwitcher.getDisplayedChild() == 0) {
			fragment.loadAlbums();
		} else {
			fragment.openAlbum(fragment.selectedAlbum);
		}
	}
}
