package com.ei.hdrphoto.collage;

import android.widget.RelativeLayout;

/**
 * Moves one cell from one rectangle to another over 400 ms by reposting itself on the UI handler,
 * once per frame.
 */
final class CellMoveRunnable
  implements Runnable
{
  final CollageLayout2 layout;
  private CollageGView view;
  private CellParams fromRect;
  private CellParams toRect;
  private float deltaLeft;
  private float deltaTop;
  private float deltaRight;
  private float deltaBottom;
  private long startTime;
  private long duration;
  
  public CellMoveRunnable(CollageLayout2 paramCollageLayout2, CollageGView paramCollageGView, CellParams paramCellParams1, CellParams paramCellParams2)
  {
    this.layout = paramCollageLayout2;
    this.view = paramCollageGView;
    this.fromRect = paramCellParams1;
    this.toRect = paramCellParams2;
    this.duration = 400L;
    this.startTime = System.currentTimeMillis();
    // Per-millisecond rates in pixels. A left edge going from 10 to 50 design units at scale 2
    // gives 80 px / 400 = 0.2 px per ms.
    this.deltaLeft = ((paramCellParams2.weight * paramCollageLayout2.cellScaleX - paramCellParams1.weight * paramCollageLayout2.cellScaleX) / (float)this.duration);
    this.deltaTop = ((paramCellParams2.offsetX * paramCollageLayout2.cellScaleY - paramCellParams1.offsetX * paramCollageLayout2.cellScaleY) / (float)this.duration);
    this.deltaRight = ((paramCellParams2.offsetY * paramCollageLayout2.cellScaleX - paramCellParams1.offsetY * paramCollageLayout2.cellScaleX) / (float)this.duration);
    this.deltaBottom = ((paramCellParams2.scale * paramCollageLayout2.cellScaleY - paramCellParams1.scale * paramCollageLayout2.cellScaleY) / (float)this.duration);
  }
  
  public final void run()
  {
    long l = System.currentTimeMillis();
    // Elapsed time is clamped to the duration, so the last frame lands exactly on the target
    // rectangle.
    float f = (float)Math.min(this.duration, l - this.startTime);
    // Only the left edge is rounded; the other edges truncate, so they can end up one pixel off
    // from it.
    int i = (int)(f * this.deltaLeft + this.fromRect.weight * this.layout.cellScaleX + 0.5F);
    int j = (int)(f * this.deltaTop + this.fromRect.offsetX * this.layout.cellScaleY);
    int k = (int)(f * this.deltaRight + this.fromRect.offsetY * this.layout.cellScaleX);
    int m = (int)(f * this.deltaBottom + this.fromRect.scale * this.layout.cellScaleY);
    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.view.getLayoutParams();
    localLayoutParams.leftMargin = i;
    localLayoutParams.topMargin = j;
    localLayoutParams.width = k;
    localLayoutParams.height = m;
    this.view.setLayoutParams(localLayoutParams);
    // layout() is called directly so the change shows this frame, without waiting for the next
    // layout pass.
    this.view.layout(i, j, k + i, m + j);
    this.view.invalidate();
    // keep stepping until the animation time has elapsed
    if (f < (float)this.duration)
    {
      CollageActivity.instance.getUiHandler().post(this);
      return;
    }
    this.view.getLayoutParams();
    CollageActivity localCollageActivity = CollageActivity.instance;
    // Releases the lock once the move ends. Every cell's runnable does this, so the first one to
    // finish already unlocks.
    CollageActivity.setLocked(false);
  }
}
