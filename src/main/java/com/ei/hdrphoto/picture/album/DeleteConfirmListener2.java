package com.ei.hdrphoto.picture.album;

import android.content.DialogInterface;

/**
 * 删除多张图片时点击确认按钮的处理者
 * 
 */
final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
    final AlbumFragment fragment;

    /**
     * @param alumFragment 图片列表的Fragment
     */
    DeleteConfirmListener2(AlbumFragment alumFragment) {
        this.fragment = alumFragment;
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
        // Deletion runs as a background task once the user confirms.
        new DeletePicturesTask(fragment).execute();
    }

}
