/*
 * Caches the views of one album row so getView looks them up once per inflated row. It holds the
 * inline header with its date and count texts, then the frame, image and progress bar of each of
 * the four cells.
 */
package com.ei.hdrphoto.picture.album;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * AlbumAdapter中元素类型与元素中的组件绑定类
 * 
 */
final class ViewHolder {

    private final AlbumAdapter adapter;

    ViewHolder(AlbumAdapter adapter) {
        this.adapter = adapter;
    }

    TextView dateText;
    TextView countText;
    ViewGroup headerLayout;

    FrameLayout frame1;
    AlbumImageItem image1;
    ProgressBar progress1;

    FrameLayout frame2;
    AlbumImageItem image2;
    ProgressBar progress2;

    FrameLayout frame3;
    AlbumImageItem image3;
    ProgressBar progress3;

    FrameLayout frame4;
    AlbumImageItem image4;
    ProgressBar progress4;
}
