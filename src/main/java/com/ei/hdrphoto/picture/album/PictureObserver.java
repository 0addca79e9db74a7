/*
 * Watches the pictures content URI for the album fragment. It is built with the fragment's
 * handler, so onChange runs on that handler's thread and only asks the fragment to reload.
 */
package com.ei.hdrphoto.picture.album;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * PictureList数据集变化时的观察者
 * 
 */
final class PictureObserver extends ContentObserver {
    final AlbumFragment fragment;

    /**
     * @param handler 发送信息的句柄
     */
    public PictureObserver(AlbumFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.ContentObserver#onChange(boolean)
     */
    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);

        fragment.reload();
    }

}
