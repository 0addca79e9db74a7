/*
 * Forwards change and invalidation calls from the bitmap cache it is registered on to the image
 * grid adapter, so the grid redraws.
 */
package com.ei.hdrphoto.picture.album;

import android.database.DataSetObserver;

final class ImageGridDataObserver extends DataSetObserver {
	final ImageGridAdapter adapter;

	ImageGridDataObserver(ImageGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		adapter.notifyDataSetInvalidated();
	}
}
