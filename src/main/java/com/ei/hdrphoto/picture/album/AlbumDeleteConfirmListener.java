/*
 * Confirm-button handler for the multi-picture delete dialog. Each click starts a new
 * DeletePicturesTask for the album fragment. The dialog itself is built once and reused by
 * AlbumFragment.
 */
package com.ei.hdrphoto.picture.album;

import android.content.DialogInterface;

/**
 * 删除多张图片时点击确认按钮的处理者
 * 
 */
final class AlbumDeleteConfirmListener implements DialogInterface.OnClickListener {
    final AlbumFragment fragment;

    /**
     * @param albumFragment 图片列表的Fragment
     */
    AlbumDeleteConfirmListener(AlbumFragment albumFragment) {
        this.fragment = albumFragment;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new DeletePicturesTask(fragment).execute();
    }

}
