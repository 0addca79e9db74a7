/*
 * Dialog click handler that opens the system security settings screen through its intent action,
 * whichever button was pressed.
 */
package com.ei.hdrphoto.share;

import android.content.DialogInterface;
import android.content.Intent;

final class SecuritySettingsListener implements DialogInterface.OnClickListener
{

    SecuritySettingsListener(ShareV2Activity sharev2activity)
    {
        activity = sharev2activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
        activity.startActivity(intent);
    }

    final ShareV2Activity activity;
}
