/*
 * Caches a list row's title and thumbnail views so AlbumListAdapter can rebind recycled rows
 * without looking the views up again.
 */
package com.ei.hdrphoto.picture.album;

import android.widget.ImageView;
import android.widget.TextView;

final class AlbumViewHolder {
    
    final AlbumListAdapter adapter;
    ImageView thumbnailView;
    TextView titleView;

    AlbumViewHolder(AlbumListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
