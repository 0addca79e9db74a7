/*
 * Marks an exit as pending and closes the activity; when an edit was requested, it first starts
 * HomeActivity.
 */
package com.ei.hdrphoto.collage;

import android.content.DialogInterface;
import android.content.Intent;

import com.ei.hdrphoto.HomeActivity;

final class FinishDialogListener
  implements DialogInterface.OnClickListener
{
  final CollageActivity activity;
  
  FinishDialogListener(CollageActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.exitPending = true;
    if (this.activity.editRequested)
    {
      Intent intent = new Intent(this.activity, HomeActivity.class);
      // CLEAR_TOP removes any activities above an existing HomeActivity in the task, so the user
      // lands back on it.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.activity.startActivity(intent);
      this.activity.finish();
    }
    this.activity.finish();
  }
}
