package com.ei.hdrphoto.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.ei.hdrphoto.R;

/**
 * Lays out one CollageGView per bitmap inside the container and lets the user drag one cell's
 * image onto another to swap them.
 */
public final class CollageLayout2
  extends BaseCollageView
{
  protected CollageGView[] cells2;
  private int containerWidth = -1;
  private int containerHeight = -1;
  float cellScaleX;
  float cellScaleY;
  float dragX = 0.0F;
  float dragY = 0.0F;
  private Bitmap dragBitmap;
  private ImageView dragImage;
  private GView dragView;
  boolean dragging;
  float dragOffsetX = 0.0F;
  float dragOffsetY = 0.0F;
  private Animation bounceAnim;
  private CollageView listener;
  private float touchStartX;
  private float touchStartY;
  boolean moved = false;
  
  public CollageLayout2(Context context)
  {
    super(context);
    // The bounce animation runs on both cells after a swap; its end listener clears the activity
    // lock set by finishDrag.
    this.bounceAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
    this.bounceAnim.setDuration(400L);
    this.bounceAnim.setAnimationListener(new CollageLayoutAnimListener(this));
  }
  
  @Override
  public final void setCells(CellParams[] paramArrayOfCellParams)
  {
    // Declared out here because the animated branch below counts from this initial zero.
    int i = 0;
    // The container size is read only on the first call and then kept, so later calls scale
    // against the first measured size even if the view is resized.
    if (this.containerWidth == -1)
    {
      this.containerWidth = getWidth();
      this.containerHeight = getHeight();
    }
    // Cell parameters are in a 248 by 308 design space; a 496 by 616 container gives a scale of 2
    // on each axis.
    this.cellScaleX = (this.containerWidth / 248.0F);
    this.cellScaleY = (this.containerHeight / 308.0F);
    // Animation needs an earlier set with the same count, because each new rectangle is paired
    // with the old one at the same index.
    if ((this.cells != null) && (this.cells != paramArrayOfCellParams) && (this.cells.length == paramArrayOfCellParams.length))
    {
      // same cell count: animate every cell from its old rectangle to the new one
      for (; i < paramArrayOfCellParams.length; i++)
      {
        CellParams localCellParams1 = this.cells[i];
        CellParams localCellParams2 = paramArrayOfCellParams[i];
        CollageActivity.instance.getUiHandler().post(new CellMoveRunnable(this, this.cells2[i], localCellParams1, localCellParams2));
      }
    }
    else
    {
      // This branch indexes the new params by cells2.length, so the array passed in must hold at
      // least as many entries as there are views from setBitmaps.
      for (i = 0; i < this.cells2.length; i++)
      {
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.cells2[i].getLayoutParams();
        // The fields map to left, top, width and height in that order, and the same mapping is
        // used by CellMoveRunnable. The extra pixel is added to the left edge only.
        int j = (int)(paramArrayOfCellParams[i].weight * this.cellScaleX) + 1;
        int k = (int)(paramArrayOfCellParams[i].offsetX * this.cellScaleY);
        int m = (int)(paramArrayOfCellParams[i].offsetY * this.cellScaleX);
        int n = (int)(paramArrayOfCellParams[i].scale * this.cellScaleY);
        localLayoutParams.leftMargin = j;
        localLayoutParams.topMargin = k;
        localLayoutParams.width = m;
        localLayoutParams.height = n;
        this.cells2[i].setLayoutParams(localLayoutParams);
      }
    }
    postInvalidate();
    // Stored only after the layout pass, so the comparison above still sees the previous set.
    this.cells = paramArrayOfCellParams;
  }
  
  @Override
  public final void setBitmaps(Bitmap[] paramArrayOfBitmap)
  {
    // Rebuilds every cell, so cell views from an earlier call are discarded together with their
    // state.
    this.container.removeAllViews();
    this.cells2 = new CollageGView[paramArrayOfBitmap.length];
    int i = 0;
    for (;;)
    {
      if (i >= paramArrayOfBitmap.length) {
        return;
      }
      this.cells2[i] = new CollageGView(getContext(), i);
      this.cells2[i].setGestureHandler(this);
      this.cells2[i].setEditController(this.listener);
      // f is the cover scale, the zoom needed to fill the container on both axes. A 200 by 100
      // bitmap in a 600 by 600 container gives 6, so the maximum scale becomes 9.
      float f = Math.max((float)this.container.getWidth() / paramArrayOfBitmap[i].getWidth(), (float)this.container.getHeight() / paramArrayOfBitmap[i].getHeight());
      if (f > 2.0F) {
        this.cells2[i].setMaxScale(f * 1.5F);
      }
      this.cells2[i].setImageBitmap(paramArrayOfBitmap[i]);
      this.container.addView(this.cells2[i]);
      i++;
    }
  }
  
  public final CollageGView[] getCells()
  {
    return this.cells2;
  }
  
  /**
   * Only drags started by a cell are handled: the cell must first call setDragView, setDragBitmap
   * and setTouchStart and lock touch. Every event is consumed.
   */
  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    float f3 = paramMotionEvent.getX();
    float f4 = paramMotionEvent.getY();
    switch (paramMotionEvent.getAction())
    {
    // On ACTION_UP the drop point is recorded before finishDrag reads it.
    case MotionEvent.ACTION_UP: 
      if ((this.dragView != null) && (this.dragBitmap != null) && (this.dragView.isTouchLocked()))
      {
        this.dragX = f3;
        this.dragY = f4;
        finishDrag();
      }
      break;
    case MotionEvent.ACTION_MOVE: 
      if ((this.dragView == null) || (!this.dragView.isTouchLocked())) {
        break;
      }
      float f1 = paramMotionEvent.getX() - this.touchStartX;
      float f2 = paramMotionEvent.getY() - this.touchStartY;
      float f5 = FloatMath.sqrt(f1 * f1 + f2 * f2);
      // start dragging a floating copy once the finger moved far enough
      if ((!this.dragging) && (f5 > 10.0F))
      {
        this.dragging = true;
        if ((this.dragImage == null) && (this.dragView != null))
        {
          this.dragImage = new ImageView(getContext());
          this.dragImage.setScaleType(ImageView.ScaleType.FIT_XY);
          this.dragImage.setImageBitmap(this.dragBitmap);
          // The floating copy is a fixed 100 by 100 thumbnail centred on the finger and shifted by
          // the cell's margins, so it moves in the same coordinates as the cells.
          FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(100, 100);
          localLayoutParams1.gravity = Gravity.TOP;
          this.frame.addView(this.dragImage, localLayoutParams1);
          this.dragView.setAlpha(255);
          // The source cell is hidden while its copy floats; every path through finishDrag makes
          // it visible again.
          this.dragView.setVisibility(View.INVISIBLE);
          RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams)this.dragView.getLayoutParams();
          this.dragOffsetX = localLayoutParams2.leftMargin;
          this.dragOffsetY = localLayoutParams2.topMargin;
          FrameLayout.LayoutParams localLayoutParams3 = (FrameLayout.LayoutParams)this.dragImage.getLayoutParams();
          localLayoutParams3.leftMargin = ((int)(this.touchStartX - localLayoutParams3.width / 2 + this.dragOffsetX));
          localLayoutParams3.topMargin = ((int)(this.touchStartY - localLayoutParams3.height / 2 + this.dragOffsetY));
          this.dragImage.setLayoutParams(localLayoutParams3);
          this.dragImage.invalidate();
        }
      }
      if (this.dragging)
      {
        if (this.dragImage == null) {
          break;
        }
        FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)this.dragImage.getLayoutParams();
        localLayoutParams.leftMargin = ((int)(f3 - localLayoutParams.width / 2 + this.dragOffsetX));
        localLayoutParams.topMargin = ((int)(f4 - localLayoutParams.height / 2 + this.dragOffsetY));
        this.dragImage.setLayoutParams(localLayoutParams);
        this.dragImage.invalidate();
      }
      this.moved = true;
      break;
    // A cancelled gesture drops nothing: the floating copy is removed and the source cell restored.
    case MotionEvent.ACTION_CANCEL: 
      if ((this.dragView != null) && (this.dragView.isTouchLocked()))
      {
        this.moved = false;
        this.dragView.unlockTouch();
        if (this.dragImage != null)
        {
          this.frame.removeView(this.dragImage);
          this.dragImage = null;
          this.frame.invalidate();
        }
        this.dragView.setAlpha(255);
        this.dragView.setVisibility(View.VISIBLE);
        this.dragOffsetX = 0.0F;
        this.dragOffsetY = 0.0F;
        this.touchStartX = 0.0F;
        this.touchStartY = 0.0F;
        this.dragging = false;
      }
      break;
    default:
      break;
    }
    return true;
  }
  
  /**
   * Requires dragView to be set. This also runs for a lifted finger that never passed the drag
   * threshold.
   */
  public final void finishDrag()
  {
    this.moved = false;
    this.dragView.unlockTouch();
    if (this.dragImage != null)
    {
      this.frame.removeView(this.dragImage);
      this.dragImage = null;
      this.frame.invalidate();
    }
    // The drop point is moved back into the layout's coordinate space by adding the cell offset
    // taken when the drag started.
    float f1 = this.dragX + this.dragOffsetX;
    float f2 = this.dragY + this.dragOffsetY;
    FrameLayout.LayoutParams localLayoutParams1 = (FrameLayout.LayoutParams)getLayoutParams();
    float f3 = localLayoutParams1.leftMargin;
    float f4 = localLayoutParams1.topMargin;
    float f5 = getWidth();
    float f6 = getHeight();
    // The bounds test uses strict comparisons, so a drop exactly on an edge counts as outside and
    // leaves the images unchanged.
    if ((f1 > f3) && (f1 < f3 + f5) && (f2 > f4) && (f2 < f4 + f6))
    {
      GView localObject;
      if (this.dragging)
      {
        // find the cell under the drop point
        localObject = null;
        for (int j = 0; j < this.cells2.length; j++)
        {
          RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams)this.cells2[j].getLayoutParams();
          float f9 = localLayoutParams2.leftMargin;
          float f10 = localLayoutParams2.topMargin;
          float f11 = localLayoutParams2.width;
          float f12 = localLayoutParams2.height;
          if ((f1 > f9) && (f1 < f9 + f11) && (f2 > f10) && (f2 < f10 + f12))
          {
            localObject = this.cells2[j];
            break;
          }
        }
      }
      else
      {
        // Without a real drag the target is the cell itself, so the swap below writes the cell's
        // own values back to it.
        localObject = this.dragView;
        this.dragView.setAlpha(255);
      }
      if (localObject != null)
      {
        // swap images and scale limits between the dragged cell and the target cell
        Bitmap localBitmap1 = localObject.getBitmap();
        Bitmap localBitmap2 = this.dragBitmap;
        float f7 = localObject.getMaxScale();
        float f8 = this.dragView.getMaxScale();
        this.dragView.setMaxScale(f7);
        localObject.setMaxScale(f8);
        this.dragView.setImageBitmap(localBitmap1);
        // CollageActivity.bitmaps and the picked URIs are kept in step with the views by index, so
        // they stay aligned after a swap and a restore reloads the swapped order.
        CollageActivity.bitmaps[this.dragView.getIndex()] = localBitmap1;
        localObject.setImageBitmap(localBitmap2);
        CollageActivity.bitmaps[localObject.getIndex()] = localBitmap2;
        java.util.Collections.swap(CollageActivity.getSelectedUris(), this.dragView.getIndex(), localObject.getIndex());
        this.dragView.setVisibility(View.VISIBLE);
        this.dragView.startAnimation(this.bounceAnim);
        localObject.startAnimation(this.bounceAnim);
        // Locks the activity until the bounce animation ends.
        CollageActivity.setLocked(true);
      }
      else
      {
        this.dragView.setAlpha(255);
        this.dragView.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      this.dragView.setAlpha(255);
      this.dragView.setVisibility(View.VISIBLE);
    }
    // Resets all per-drag state so the next touch starts clean.
    this.dragOffsetX = 0.0F;
    this.dragOffsetY = 0.0F;
    this.touchStartX = 0.0F;
    this.touchStartY = 0.0F;
    this.dragging = false;
  }
  
  public final void setTouchStart(float paramFloat1, float paramFloat2)
  {
    this.touchStartX = paramFloat1;
    this.touchStartY = paramFloat2;
  }
  
  /**
   * Starts a cell drag at the long-press point: the drag view set by setDragView is locked, so its
   * touches come to onTouchEvent here until finishDrag unlocks it.
   */
  public final void startDrag(float paramFloat1, float paramFloat2)
  {
    setTouchStart(paramFloat1, paramFloat2);
    this.dragView.touchLocked = true;
  }
  
  public final void setDragView(GView paramGView)
  {
    this.dragView = paramGView;
  }
  
  public final void setDragBitmap(Bitmap paramBitmap)
  {
    this.dragBitmap = paramBitmap;
  }
  
  public final void setListener(CollageView paramCollageView)
  {
    this.listener = paramCollageView;
  }
}
