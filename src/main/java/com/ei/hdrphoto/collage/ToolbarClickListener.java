/*
 * Handles the three cell toolbar options: the first marks the collage unsaved and opens a
 * single-photo picker, the second rotates the selected cell's image 90 degrees, and the third
 * hides the selection frame.
 */
package com.ei.hdrphoto.collage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

final class ToolbarClickListener
  implements View.OnClickListener
{
	final CollageView collage;
	
	private ToolbarClickListener(CollageView collage)
	{
		this.collage = collage;
	}
	
	ToolbarClickListener(CollageView collage, byte b)
	{
		this(collage);
	}
	
	public final void onClick(View view)
	{
		if (view == this.collage.firstOption)
		{
			CollageView.markUnsaved();
			this.collage.activity.launchSingleAlbumPick();
		}
		else if (view == this.collage.secondOption)
		{
			CollageView.markUnsaved();
			Bitmap bitmap = this.collage.selectedView.getBitmap();
			Matrix matrix = new Matrix();
			matrix.setRotate(90.0F);
			// createBitmap returns a new bitmap with width and height swapped, so 400 by 300
			// becomes 300 by 400. It is also stored in bitmaps at the cell's index to stay in step
			// with the view.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			this.collage.selectedView.setImageBitmap(bitmap);
			this.collage.selectedView.invalidate();
			this.collage.bitmaps[this.collage.selectedView.getIndex()] = bitmap;
		}
		else if (view == this.collage.thirdOption)
		{
			this.collage.hideSelectionFrame();
		}
	}
}
