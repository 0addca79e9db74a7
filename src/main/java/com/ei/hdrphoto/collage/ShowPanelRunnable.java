/*
 * Shows the free view. It restores bitmaps, loads the background saved in slot 2 of savedBgIds
 * (using and storing 1 when that slot is 0), slides freeView in, shows the page buttons and sets
 * delayMs to 350.
 */
package com.ei.hdrphoto.collage;

import android.view.View;

final class ShowPanelRunnable
  implements Runnable
{
  final CollageView collage;
  
  ShowPanelRunnable(CollageView collage)
  {
    this.collage = collage;
  }
  
  public final void run()
  {
    this.collage.restoreBitmaps();
    if (this.collage.savedBgIds[2] == 0) {
      this.collage.savedBgIds[2] = 1;
    }
    this.collage.loadFrame(this.collage.savedBgIds[2]);
    this.collage.freeView.setVisibility(View.VISIBLE);
    this.collage.freeView.startAnimation(this.collage.showAnimation);
    this.collage.prevButton.setVisibility(View.VISIBLE);
    this.collage.nextButton.setVisibility(View.VISIBLE);
    this.collage.delayMs = 350;
  }
}
