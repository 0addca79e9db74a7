/*
 * When the authentication dialog is cancelled, stops the activity's loadTask if it has not
 * finished, passing true so a running background thread may be interrupted, then closes the
 * activity with result code 32.
 */
package com.ei.hdrphoto.share;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnCancelListener
{

    AuthCancelListener(ShareAuthenticationActivity shareauthenticationactivity)
    {
        activity = shareauthenticationactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(activity.loadTask != null && activity.loadTask.getStatus() != android.os.AsyncTask.Status.FINISHED)
            activity.loadTask.cancel(true);
        activity.finishWithCode(32);
    }

    final ShareAuthenticationActivity activity;
}
