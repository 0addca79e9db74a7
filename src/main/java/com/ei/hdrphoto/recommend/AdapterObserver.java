/*
 * Forwards change and invalidation events from the BitmapCache it is registered with to
 * AppListAdapter, so the list redraws whenever the cache notifies.
 */
package com.ei.hdrphoto.recommend;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {
	final AppListAdapter adapter;

	AdapterObserver(AppListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		adapter.notifyDataSetInvalidated();
	}
}
