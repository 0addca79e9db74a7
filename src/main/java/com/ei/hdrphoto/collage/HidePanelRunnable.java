package com.ei.hdrphoto.collage;

/**
 * Hides the edit and free panels together with the selection frame.
 */
final class HidePanelRunnable
  implements Runnable
{
	final CollageView collage;
	
	HidePanelRunnable(CollageView collage)
	{
		this.collage = collage;
	}
	
	public void run()
	{
		this.collage.editPanel.setVisibility(4);
		this.collage.freeView.setVisibility(4);
		this.collage.hideSelectionFrame();
	}
}
