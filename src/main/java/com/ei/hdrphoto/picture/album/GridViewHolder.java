/*
 * Holds the thumbnail and progress views of one grid cell, kept as the cell's tag so the cell can
 * be reused.
 */
package com.ei.hdrphoto.picture.album;

import android.widget.ProgressBar;

final class GridViewHolder {
	final ImageGridAdapter adapter;
	AlbumImageItem thumbnail;
	ProgressBar progress;

	GridViewHolder(ImageGridAdapter imageGridAdapter) {
		this.adapter = imageGridAdapter;
	}
}
