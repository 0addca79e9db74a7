/*
 * Closes the activity of the given CollageView, whichever dialog button was pressed.
 */
package com.ei.hdrphoto.collage;

import android.content.DialogInterface;

final class ExitDialogListener
  implements DialogInterface.OnClickListener
{
	final CollageView collage;
	
	ExitDialogListener(CollageView collage)
	{
		this.collage = collage;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		this.collage.activity.finish();
	}
}
