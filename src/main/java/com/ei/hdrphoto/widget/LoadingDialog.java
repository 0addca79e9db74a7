/*
 * A progress dialog with a custom layout showing one line of text. The message must be set before
 * the dialog is first shown, because onCreate copies it into the view once and later setter calls
 * only change the field. show() makes the dialog non-cancelable, while showCancelable lets the
 * caller choose.
 */
package com.ei.hdrphoto.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.ei.hdrphoto.R;

public final class LoadingDialog extends ProgressDialog {
    private String message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogNoTitle);
    }

    public final void setMessageRes(int resId) {
        message = getContext().getString(resId);
    }

    public final void setMessage(String string) {
        message = string;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window wraps its content in both directions instead of using the theme's size.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        setContentView(R.layout.loading_dialog);
        messageView = (TextView) findViewById(R.id.loading_text);
        messageView.setText(message);
    }

    @Override
    public final void show() {
        // A plain show cannot be cancelled by the user, since cancelable is set to false.
        showCancelable(false);
    }

    public final void showCancelable(boolean cancelable) {
        // Cancelable must be set before super.show(), so the setting holds from the moment the
        // dialog appears.
        setCancelable(cancelable);
        super.show();
    }
}
