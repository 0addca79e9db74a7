/*
 * Final GView subclass that only forwards its constructor arguments to GView.
 */
package com.ei.hdrphoto.collage;

import android.content.Context;

public final class CollageGView extends GView
{
	public CollageGView(Context aContext, int res)
	{
		super(aContext, res);
	}
}
