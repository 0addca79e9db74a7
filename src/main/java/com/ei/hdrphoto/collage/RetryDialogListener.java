/*
 * Reopens the multi-photo album picker through the CollageView's activity, whichever dialog button
 * was pressed.
 */
package com.ei.hdrphoto.collage;

import android.content.DialogInterface;

final class RetryDialogListener
  implements DialogInterface.OnClickListener
{
	final CollageView collage;
	
	RetryDialogListener(CollageView collage)
	{
		this.collage = collage;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		this.collage.activity.launchMultiAlbumPick();
	}
}
