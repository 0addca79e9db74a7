/*
 * Animates one collage cell from one rectangle to another over 400 ms by re-posting itself on the
 * activity's UI handler. Each run sets the cell's margins and size by linear interpolation of
 * elapsed time, and the last frame clears the activity lock.
 */
package com.ei.hdrphoto.collage;

import android.widget.RelativeLayout;

final class CellMoveRunnable
  implements Runnable
{
  final CollageTemplateLayout layout;
  private CollageGView view;
  private CellParams fromRect;
  private CellParams toRect;
  private float deltaLeft;
  private float deltaTop;
  private float deltaRight;
  private float deltaBottom;
  private long startTime;
  private long duration;
  
  public CellMoveRunnable(CollageTemplateLayout layout, CollageGView view, CellParams from, CellParams to)
  {
    this.layout = layout;
    this.view = view;
    this.fromRect = from;
    this.toRect = to;
    this.duration = 400L;
    this.startTime = System.currentTimeMillis();
    // These are per-millisecond deltas in pixels. The CellParams fields weight, offsetX, offsetY
    // and scale are used as left, top, width and height in cell units, scaled by the layout's
    // cellScaleX or cellScaleY. From weight 10 to 30 with cellScaleX 2, deltaLeft is 40 / 400 =
    // 0.1.
    this.deltaLeft = ((to.weight * layout.cellScaleX - from.weight * layout.cellScaleX) / this.duration);
    this.deltaTop = ((to.offsetX * layout.cellScaleY - from.offsetX * layout.cellScaleY) / this.duration);
    this.deltaRight = ((to.offsetY * layout.cellScaleX - from.offsetY * layout.cellScaleX) / this.duration);
    this.deltaBottom = ((to.scale * layout.cellScaleY - from.scale * layout.cellScaleY) / this.duration);
  }
  
  public final void run()
  {
    long now = System.currentTimeMillis();
    // Elapsed time is clamped to duration, so a frame that runs late does not carry the cell past
    // its target rectangle.
    float elapsed = Math.min(this.duration, now - this.startTime);
    int left = (int)(elapsed * this.deltaLeft + this.fromRect.weight * this.layout.cellScaleX + 0.5F);
    int top = (int)(elapsed * this.deltaTop + this.fromRect.offsetX * this.layout.cellScaleY);
    int width = (int)(elapsed * this.deltaRight + this.fromRect.offsetY * this.layout.cellScaleX);
    int height = (int)(elapsed * this.deltaBottom + this.fromRect.scale * this.layout.cellScaleY);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.view.getLayoutParams();
    params.leftMargin = left;
    params.topMargin = top;
    params.width = width;
    params.height = height;
    this.view.setLayoutParams(params);
    this.view.layout(left, top, width + left, height + top);
    this.view.invalidate();
    // keep stepping until the animation time has elapsed
    if (elapsed < this.duration)
    {
      CollageActivity.instance.getUiHandler().post(this);
      return;
    }
    CollageActivity.setLocked(false);
  }
}
