/*
 * Dialog click handler that passes the chosen item index to shareWith on the settings activity's
 * historyAdapter.
 */
package com.ei.hdrphoto.setting;

import android.content.DialogInterface;

final class ChoiceListener
  implements DialogInterface.OnClickListener
{
  final SettingActivity activity;

  ChoiceListener(SettingActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.historyAdapter.shareWith(which);
  }
}
