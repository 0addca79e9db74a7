package com.ei.hdrphoto.collage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

/**
 * Handles the three toolbar options for the selected cell: replace, rotate and close the
 * selection.
 */
final class ToolbarClickListener
  implements View.OnClickListener
{
	final CollageView collage;
	
	private ToolbarClickListener(CollageView collage)
	{
		this.collage = collage;
	}
	
	ToolbarClickListener(CollageView collage, byte paramByte)
	{
		this(collage);
	}
	
	public final void onClick(View paramView)
	{
		if (paramView == this.collage.firstOption)
		{
			CollageView.markUnsaved();
			this.collage.activity.launchSingleAlbumPick();
		}
		else if (paramView == this.collage.secondOption)
		{
			CollageView.markUnsaved();
			Bitmap localBitmap = this.collage.selectedView.getBitmap();
			Matrix localMatrix = new Matrix();
			localMatrix.setRotate(90.0F);
			// Creates a new bitmap turned 90 degrees, which swaps width and height; the old bitmap
			// is dropped without being recycled.
			localBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), localMatrix, true);
			this.collage.selectedView.setImageBitmap(localBitmap);
			this.collage.selectedView.invalidate();
			// Keeps the bitmaps array aligned with the view by its index.
			this.collage.bitmaps[this.collage.selectedView.getIndex()] = localBitmap;
		}
		else if (paramView == this.collage.thirdOption)
		{
			this.collage.hideSelectionFrame();
		}
	}
}
