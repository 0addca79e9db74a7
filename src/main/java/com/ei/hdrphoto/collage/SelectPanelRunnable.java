/*
 * Highlights the tab matching collageType and marks it selected: 0 is template, 1 stitch and 2
 * free. Unlike ResetPanelRunnable, it leaves delayMs alone, and other values do nothing.
 */
package com.ei.hdrphoto.collage;

final class SelectPanelRunnable
  implements Runnable
{
	final CollageView collage;
	
	SelectPanelRunnable(CollageView collage)
	{
		this.collage = collage;
	}
	
	public void run()
	{
		switch (collage.collageType)
		{
		default: 
			return;
		case 0: 
			CollageView.highlightTab(collage, collage.tabTemplate);
			collage.tabTemplate.setSelected(true);
			return;
		case 1: 
			CollageView.highlightTab(collage, collage.tabStitch);
			collage.tabStitch.setSelected(true);
			return;
		case 2: 
			CollageView.highlightFreeTab(collage);
			collage.tabFree.setSelected(true);
			return;
		}
	}
}
