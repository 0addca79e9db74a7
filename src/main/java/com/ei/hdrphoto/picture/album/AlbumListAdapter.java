/*
 * Supplies album rows to a list view by reading the album list, thumbnail cache and column width
 * straight from the owning picker fragment, so it keeps no copy of its own. The constructor
 * registers an observer on the fragment's image cache, so a cache change triggers
 * notifyDataSetChanged and the visible rows are rebound with fresh thumbnails. Rows reuse recycled
 * views through a holder stored as the view tag.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.Album;

final class AlbumListAdapter extends BaseAdapter {

	final AlbumPickerFragment fragment;
	private AdapterDataObserver dataObserver = new AdapterDataObserver(this);

	public AlbumListAdapter(AlbumPickerFragment fragment) {
		super();
		this.fragment = fragment;
		// The fragment's imageCache must already exist when the adapter is built, or this line
		// throws.
		this.fragment.imageCache.addObserver(dataObserver);
	}

	@Override
	public final int getCount() {
		return this.fragment.albums.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.fragment.albums.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the fragment's album list
		// keeps its order.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		final AlbumViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached in a holder tag; later binds then skip findViewById.
		if (convertView == null) {
		    holder = new AlbumViewHolder(this);
		    LayoutInflater inflater = (LayoutInflater) this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.album_list_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.album_title);
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.album_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		Album album = (Album) this.fragment.albums.get(position);
		String text = this.fragment.getString(R.string.album_picker_item_info, album.getAlbumName(), album.getCount());
		holder.titleView.setText(text);
		// The thumbnail is requested square, with the fragment's column width used for both sides.
		Bitmap thumbnailBitmap = this.fragment.imageCache.getThumbnail(album.getImagePath(), this.fragment.columnWidth, this.fragment.columnWidth);
		holder.thumbnailView.setImageBitmap(thumbnailBitmap);

		return convertView;
	}

}
