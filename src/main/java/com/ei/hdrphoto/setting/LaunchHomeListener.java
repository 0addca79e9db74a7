/*
 * Dialog click handler that stores the launch_home flag that SettingPrefs.isLaunchHome reads, then
 * closes the dialog.
 */
package com.ei.hdrphoto.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ei.hdrphoto.App;

final class LaunchHomeListener
  implements DialogInterface.OnClickListener
{
  final SettingActivity activity;

  LaunchHomeListener(SettingActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Item 0 stores false and any other item stores true; commit writes synchronously before the
    // dialog closes.
    boolean b = (which != 0);
    SharedPreferences.Editor editor = PreferenceManager
        .getDefaultSharedPreferences(App.instance).edit();
    editor.putBoolean("launch_home", b);
    editor.commit();
    dialog.dismiss();
  }
}
