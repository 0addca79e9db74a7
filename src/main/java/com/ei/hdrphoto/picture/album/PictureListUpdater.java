/*
 * Applies a finished picture query on the fragment's handler thread. It refills the fragment's
 * pictures and sectionCounts lists in place, attaches or removes the pinned header, recomputes the
 * adapter's sections and redraws. It leaves edit mode and disables the edit button when no
 * pictures remain.
 */
package com.ei.hdrphoto.picture.album;

import android.view.View;
import com.ei.hdrphoto.R;

import java.util.List;

/**
 * 更新图片列表中显示的图片信息
 * 
 */
final class PictureListUpdater implements Runnable {
    final AlbumFragment fragment;
    /**
     * 图片数据
     */
    private final List pictures;
    /**
     * 图片列表的分组信息
     */
    private final List sectionCounts;

    /**
     * @param alumFragment 图片列表的Fragment
     * @param pictures 图片集
     * @param sectionCounts 分组集合
     */
    PictureListUpdater(AlbumFragment alumFragment, List pictures, List sectionCounts) {
        this.fragment = alumFragment;
        this.pictures = pictures;
        this.sectionCounts = sectionCounts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        try {
            // The adapter holds these same list objects, so they are cleared and refilled rather
            // than replaced.
            fragment.pictures.clear();
            if (pictures != null && !pictures.isEmpty()) {
                fragment.pictures.addAll(pictures);
            }
            fragment.sectionCounts.clear();
            fragment.sectionCounts.addAll(sectionCounts);
            // 图片信息发生改变，则更新列表信息
            if (fragment.pictures != null && !fragment.pictures.isEmpty()) {
                View header = fragment.getActivity().getLayoutInflater()
                        .inflate(R.layout.presentation_album_header,
                                fragment.listView, false);
                // A pinned header exists only while there are pictures; null removes it.
                fragment.listView.setPinnedHeader(header);
            } else {
                fragment.listView.setPinnedHeader(null);
            }
            fragment.adapter.setData(fragment.pictures, fragment.sectionCounts);
            fragment.adapter.notifyDataSetChanged();

            // 如果当前空并处于修改模式，则退出修改模式
            if ((fragment.pictures == null || fragment.pictures.isEmpty()) && fragment.adapter.isSelectionMode()) {
                // Clicking edit runs the fragment's exit path, which clears the selection and
                // restores the panels.
                fragment.editButton.performClick();
            }
            fragment.editButton.setEnabled(!fragment.pictures.isEmpty());
        } catch (Exception e) {
            // Any failure, such as a detached fragment whose getActivity is null, is printed and
            // the rest of this update is dropped.
            e.printStackTrace();
        }
    }
}
