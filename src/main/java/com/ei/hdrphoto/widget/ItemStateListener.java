/*
 * Maps a touched index to an item index and sets an item view's state.
 */
package com.ei.hdrphoto.widget;

import android.view.View;

public interface ItemStateListener {

    int getItemIndex(int touchedIndex);

    void setItemState(View v, int currIndex);
}
