/*
 * Dialog button handler that only closes the dialog it belongs to. The share settings screen uses
 * it for the OK button of its error dialog.
 */
package com.ei.hdrphoto.setting;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final SettingShareActivity activity;

  DismissClickListener(SettingShareActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int whichId)
  {
    dialog.dismiss();
  }
}
