/*
 * Click handler that closes the share settings screen; that screen uses it for its back button.
 */
package com.ei.hdrphoto.setting;

import android.view.View;

final class FinishClickListener
  implements View.OnClickListener
{
  final SettingShareActivity activity;

  FinishClickListener(SettingShareActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.finish();
  }
}
