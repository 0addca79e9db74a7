/*
 * Forwards data-set callbacks to the album adapter. AlbumAdapter registers one instance with the
 * shared BitmapCache, so every change or invalidation the cache reports becomes
 * notifyDataSetChanged or notifyDataSetInvalidated on the list.
 */
package com.ei.hdrphoto.picture.album;

import android.database.DataSetObserver;

/**
 * 列表数据适配器观察者，用于监听数据源的变化
 * 
 */
final class AdapterObserver extends DataSetObserver {

    /**
     * 观察者对应的适配器
     */
    private final AlbumAdapter adapter;

    /**
     * @param adapter 数据适配器
     */
    AdapterObserver(AlbumAdapter adapter) {
        this.adapter = adapter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.DataSetObserver#onChanged()
     */
    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.DataSetObserver#onInvalidated()
     */
    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }

}
