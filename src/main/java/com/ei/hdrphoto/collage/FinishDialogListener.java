package com.ei.hdrphoto.collage;

import android.content.DialogInterface;
import android.content.Intent;

import com.ei.hdrphoto.HomeActivity;

/**
 * Confirms leaving the screen; exitPending is set before finish so the activity can tell this exit
 * apart.
 */
final class FinishDialogListener
  implements DialogInterface.OnClickListener
{
  final CollageActivity activity;
  
  FinishDialogListener(CollageActivity paramCollageActivity)
  {
    this.activity = paramCollageActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.exitPending = true;
    if (this.activity.editRequested)
    {
      Intent localIntent = new Intent(this.activity, HomeActivity.class);
      // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity to the front and removes the
      // activities above it.
      localIntent.setFlags(67108864);
      this.activity.startActivity(localIntent);
      this.activity.finish();
    }
    this.activity.finish();
  }
}
