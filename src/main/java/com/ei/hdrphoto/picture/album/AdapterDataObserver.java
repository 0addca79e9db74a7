/*
 * Forwards data-set change and invalidation callbacks, such as those from the image cache it is
 * registered on, to the wrapped album list adapter so its rows redraw.
 */
package com.ei.hdrphoto.picture.album;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {

    final AlbumListAdapter adapter;

    AdapterDataObserver(AlbumListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        this.adapter.notifyDataSetInvalidated();
    }
}
