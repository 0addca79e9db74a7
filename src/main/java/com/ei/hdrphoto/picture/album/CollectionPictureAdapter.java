/*
 * Base list adapter over a list of collection pictures that holds the context and item list for
 * subclasses; its own getView returns the passed recycled view unchanged.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ei.hdrphoto.picture.entity.CollectionPicture;

import java.util.ArrayList;
import java.util.List;

public class CollectionPictureAdapter extends BaseAdapter {

    private static final String TAG = CollectionPictureAdapter.class.getSimpleName();
    protected List<CollectionPicture> pictures = new ArrayList<CollectionPicture>();
    protected Context context;

    public CollectionPictureAdapter(Context context) {
        this.context = context;
    }

    public final void setPictures(List<CollectionPicture> pictures) {
        // A null argument keeps the current items but still notifies, so observers redraw; a
        // non-null list is stored by reference.
        if (pictures != null) this.pictures = pictures;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {

		// The count follows the stored list, so later changes to a list passed to setPictures
		// appear after the next notify.
		return this.pictures.size();
	}

	@Override
	public Object getItem(int position) {

		return this.pictures.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return convertView;
	}

}
