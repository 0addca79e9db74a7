/*
 * Handles a tap on any picture cell of AlbumAdapter. It reads the absolute picture index stored in
 * the view's tag. In selection mode it toggles that non-empty picture in the adapter's
 * selectedPictures, then redraws and notifies. Otherwise it forwards the index, the view and the
 * view id to the adapter's item click listener.
 */
package com.ei.hdrphoto.picture.album;

import android.view.View;

import com.ei.hdrphoto.picture.entity.CollectionPicture;

/**
 * AlbumAdapter中每张图片的单击事件的处理者
 * 
 */
final class ItemClickHandler implements View.OnClickListener {

    private final AlbumAdapter adapter;

    ItemClickHandler(AlbumAdapter adapter) {
        this.adapter = adapter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View view) {
        int position = -1;
        try {
            // A missing or non-numeric tag leaves -1, which getPicture turns into null and the
            // forwarding branch rejects.
            position = Integer.parseInt(String.valueOf(view.getTag()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (adapter.isSelectionMode()) {
            CollectionPicture p = adapter.getPicture(position);

            if (p != null && !p.isEmpty()) {
                if (adapter.selectedPictures.contains(p)) {
                    adapter.selectedPictures.remove(p);
                } else {
                    adapter.selectedPictures.add(p);
                }
                adapter.notifyDataSetChanged();
                adapter.notifySelectionChanged();
            }
        } else if (adapter.itemClickListener != null && position >= 0) {
            adapter.itemClickListener.onItemClick(null, view, position, view.getId());
        }
    }
}
