/*
 * Supplies the picker's image grid. Each cell is a square of the fragment's columnWidth and shows
 * a cached thumbnail, plus a check mark when the image is in the fragment's selectedImages. A
 * progress bar appears while the cache has no thumbnail yet. The adapter registers an
 * ImageGridDataObserver on the fragment's BitmapCache, so cache notifications redraw the grid and
 * fill in cells that were drawn without an image.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.Album;

import java.util.List;

final class ImageGridAdapter extends BaseAdapter {
	final AlbumPickerFragment fragment;
	private List<Album> albums;
	private ImageGridDataObserver observer = new ImageGridDataObserver(this);

	public ImageGridAdapter(AlbumPickerFragment fragment) {
		this.fragment = fragment;
		fragment.imageCache.addObserver(observer);
	}

	/**
	 * Replaces the list without notifying the grid, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid.
		return albums == null ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums == null ? null : albums.get(position);
	}

	public Album getAlbum(int position) {
		return albums == null ? null : albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GridViewHolder holder;
		if (convertView == null) {
			holder = new GridViewHolder(this);
			final LayoutInflater inflater = (LayoutInflater) fragment
					.getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.album_image_grid_item, null);
			holder.thumbnail = (AlbumImageItem) convertView
					.findViewById(R.id.list_image);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.list_progress);
			// Forces a square cell so that four columns fit the width computed by the fragment.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					fragment.columnWidth, fragment.columnWidth));
			convertView.setTag(holder);
		} else {
			// A recycled cell reuses its holder, so every field set below must be set on every
			// call to clear what the previous item left.
			holder = (GridViewHolder) convertView.getTag();
		}

		final Album album = albums.get(position);
		if (fragment.selectedImages.contains(album)) {
			holder.thumbnail.setChecked(true);
		} else {
			holder.thumbnail.setChecked(false);
		}

		// A null thumbnail shows the progress bar. A later cache notification redraws the cell
		// through the observer.
		Bitmap thumbnail = fragment.imageCache.getThumbnail(album.getImagePath(),
				fragment.columnWidth, fragment.columnWidth);
		holder.thumbnail.setImageBitmap(thumbnail);
		if (thumbnail == null) {
			holder.progress.setVisibility(View.VISIBLE);
		} else {
			holder.progress.setVisibility(View.GONE);
		}
		return convertView;
	}

}
