/*
 * Records the tapped row as the dialog's selection and refreshes the list so the check moves to
 * that row. It then passes the position to the dialog's item listener, if set, and leaves the
 * dialog open.
 */
package com.ei.hdrphoto.widget;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ChoiceDialog dialog;

    ItemClickListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        dialog.selectedIndex = i;
        dialog.adapter.notifyDataSetChanged();
        if (dialog.itemListener != null) {
            dialog.itemListener.onClick(dialog, i);
        }
    }
}
