/*
 * Switches the collage into the mode given by collageType. It hides the previous canvas, picks
 * templateView for type 0 and freeCanvas otherwise, and sets pageCount from CollageLayouts for
 * imageCount. It then loads the saved background frame, restores bitmaps, goes to the saved style
 * page, slides in the edit panel and sets delayMs to 350.
 */
package com.ei.hdrphoto.collage;

import android.view.View;

final class ShowModeRunnable
  implements Runnable
{
	final CollageView collage;
	
	ShowModeRunnable(CollageView collage)
	{
		this.collage = collage;
	}
	
	public void run()
	{
		if (this.collage.bitmapCanvas != null) {
			this.collage.bitmapCanvas.setVisibility(View.INVISIBLE);
		}
		if (this.collage.collageType == 0)
		{
			this.collage.bitmapCanvas = this.collage.templateView;
			this.collage.pageCount = CollageLayouts.getInstance().getLayoutCount(this.collage.imageCount);
		}
		else
		{
			this.collage.bitmapCanvas = this.collage.freeCanvas;
			this.collage.pageCount = CollageLayouts.getInstance().getAltLayoutCount(this.collage.imageCount);
		}
		this.collage.bitmapCanvas.setVisibility(View.VISIBLE);
		if (this.collage.collageType == 0)
		{
			// In savedBgIds, 0 means no background chosen yet, so frame 1 is used and stored.
			// Template mode keeps its choice in slot 2, and the other modes share slot 1.
			if (this.collage.savedBgIds[2] == 0) {
				this.collage.savedBgIds[2] = 1;
			}
			this.collage.loadFrame(this.collage.savedBgIds[2]);
		}
		else
		{
			if (this.collage.savedBgIds[1] == 0) {
				this.collage.savedBgIds[1] = 1;
			}
			this.collage.loadFrame(this.collage.savedBgIds[1]);
		}
		this.collage.restoreBitmaps();
		if (this.collage.collageType == 0)
		{
			// In styleIds, -1 means no saved style, so the first page is shown.
			if (this.collage.styleIds[0] == -1) {
				this.collage.navigateToPage(0);
			} else {
				this.collage.navigateToPage(this.collage.styleIds[0]);
			}
		}
		else if (this.collage.styleIds[1] == -1)
		{
			this.collage.navigateToPage(0);
		}
		else
		{
			this.collage.navigateToPage(this.collage.styleIds[1]);
		}
		this.collage.editPanel.setVisibility(View.VISIBLE);
		this.collage.editPanel.startAnimation(this.collage.showAnimation);
		this.collage.prevButton.setVisibility(View.VISIBLE);
		this.collage.nextButton.setVisibility(View.VISIBLE);
		this.collage.delayMs = 350;
		// restore the saved layout once per mode
		if (this.collage.collageType == 0)
		{
			if ((!this.collage.pendingLoad) && (this.collage.activity.getSavedState() != null))
			{
				this.collage.pendingLoad = true;
				this.collage.restoreTemplateState();
			}
		}
		else if ((!this.collage.freeFlag) && (this.collage.activity.getSavedState() != null))
		{
			this.collage.freeFlag = true;
			// freeFlag is set even without free data, so a later call never restores, and
			// hasFreeData is cleared before restoring.
			if (this.collage.hasFreeData)
			{
				this.collage.hasFreeData = false;
				this.collage.restoreFreeState();
			}
		}
	}
}
