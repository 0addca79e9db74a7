/*
 * Clears delayMs and highlights the tab matching collageType: 0 is template, 1 stitch and 2 free.
 * Any other value only resets the delay.
 */
package com.ei.hdrphoto.collage;

final class ResetPanelRunnable
  implements Runnable
{
	final CollageView collage;
	
	ResetPanelRunnable(CollageView collage)
	{
		this.collage = collage;
	}
	
	public void run()
	{
		this.collage.delayMs = 0;
		switch (this.collage.collageType)
		{
		default: 
			return;
		case 0: 
			CollageView.highlightTab(this.collage, this.collage.tabTemplate);
			return;
		case 1: 
			CollageView.highlightTab(this.collage, this.collage.tabStitch);
			return;
		case 2: 
			CollageView.highlightFreeTab(this.collage);
			return;
		}
	}
}
