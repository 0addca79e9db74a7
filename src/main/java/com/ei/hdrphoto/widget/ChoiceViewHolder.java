/*
 * Keeps a row's CheckedTextView in the row view's tag so ChoiceAdapter can reuse it for recycled
 * rows.
 */
package com.ei.hdrphoto.widget;

import android.widget.CheckedTextView;

/**
 * 文字列表中，每一条内容的文字和图标(ListView中item的显示内容)
 *
 */
final class ChoiceViewHolder {
    final ChoiceAdapter adapter;
    CheckedTextView checkedText;

    ChoiceViewHolder(ChoiceAdapter adapter) {
        this.adapter = adapter;
    }
}
