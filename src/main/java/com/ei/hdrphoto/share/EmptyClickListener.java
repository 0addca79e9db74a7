/*
 * Dialog click handler whose onClick does nothing; it keeps a reference to the ShareTask that
 * created it.
 */
package com.ei.hdrphoto.share;

import android.content.DialogInterface;

final class EmptyClickListener
    implements android.content.DialogInterface.OnClickListener
{

    EmptyClickListener(ShareTask sharetask)
    {
        shareTask = sharetask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    final ShareTask shareTask;
}
