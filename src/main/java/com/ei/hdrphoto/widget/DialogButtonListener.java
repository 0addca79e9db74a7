/*
 * Handles clicks on a ChoiceDialog's positive and negative buttons. It dismisses the dialog, then
 * calls the matching stored listener, if set, with BUTTON_POSITIVE or BUTTON_NEGATIVE. Clicks from
 * views with other ids are ignored.
 */
package com.ei.hdrphoto.widget;

import android.content.DialogInterface;
import android.view.View;

import com.ei.hdrphoto.R;

final class DialogButtonListener implements android.view.View.OnClickListener {
    final ChoiceDialog dialog;

    DialogButtonListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                // Dismiss runs before the listener, so the listener is called with an already
                // dismissed dialog.
                dialog.dismiss();
                if (dialog.positiveListener != null) {
                    dialog.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.negative_button:
                dialog.dismiss();
                if (dialog.negativeListener != null) {
                    dialog.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            default:
                break;
        }
    }
}
