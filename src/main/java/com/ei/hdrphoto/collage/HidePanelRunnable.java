/*
 * Hides editPanel and freeView, keeping their layout space as INVISIBLE does, and then hides the
 * selection frame.
 */
package com.ei.hdrphoto.collage;

import android.view.View;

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
		this.collage.editPanel.setVisibility(View.INVISIBLE);
		this.collage.freeView.setVisibility(View.INVISIBLE);
		this.collage.hideSelectionFrame();
	}
}
