/*
 * Cancels any SaveImageTask still held in shareTask and starts a new one. Passing false makes the
 * task show its saving dialog.
 */
package com.ei.hdrphoto.collage;

import android.content.DialogInterface;

final class SaveDialogListener
  implements DialogInterface.OnClickListener
{
  final CollageActivity activity;
  
  SaveDialogListener(CollageActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    if (this.activity.shareTask != null)
    {
      // cancel(true) may interrupt a save that is still running in the background.
      this.activity.shareTask.cancel(true);
      this.activity.shareTask = null;
    }
    this.activity.shareTask = new SaveImageTask(this.activity, false);
    this.activity.shareTask.execute(new Void[0]);
  }
}
