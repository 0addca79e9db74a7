package com.ei.hdrphoto.picture.album;

/**
 * 图片列表中选择状态改变的Listener
 * 
 */
public interface SelectionListener {
    /*
     * 用户选择是否为空的情况已经发生改变
     */
    void onSelectionChanged(boolean hasSelection);
}
