/*
 * When the progress dialog is cancelled, cancels the activity's ShareTask with interruption, but
 * only while that task reports itself running.
 */
package com.ei.hdrphoto.share;

import android.content.DialogInterface;

final class UploadCancelListener implements DialogInterface.OnCancelListener
{
    UploadCancelListener(ShareV2Activity sharev2activity)
    {
        activity = sharev2activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(activity.shareSubmitTask != null && activity.shareSubmitTask.running)
            activity.shareSubmitTask.cancel(true);
    }

    final ShareV2Activity activity;
}
