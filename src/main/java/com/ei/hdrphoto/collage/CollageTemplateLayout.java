/*
 * Provides the template-mode collage surface, holding one CollageGView per photo inside container.
 * setBitmaps builds the cell views and setCells places them, scaling cell units by cellScaleX and
 * cellScaleY and animating with CellMoveRunnable when only the layout changes. A drag is set up
 * with setDragView, setDragBitmap and startDrag; onTouchEvent then moves a floating copy in frame.
 * finishDrag swaps images, scale limits, CollageActivity.bitmaps entries and picked URIs between
 * the dragged cell and the cell under the drop point.
 */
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

public final class CollageTemplateLayout
  extends BaseCollageView
{
  /**
   * Built by setBitmaps, one view per bitmap with its own index; setCells and the drop hit test
   * read their layout params.
   */
  protected CollageGView[] cellViews;
  /**
   * Stays -1 until the first setCells, which stores the current size once; later size changes keep
   * the first scale.
   */
  private int containerWidth = -1;
  private int containerHeight = -1;
  /**
   * Pixels per cell unit, also read by CellMoveRunnable.
   */
  float cellScaleX;
  float cellScaleY;
  /**
   * Finger position at release, which finishDrag turns into the drop point by adding dragOffsetX
   * and dragOffsetY.
   */
  float dragX = 0.0F;
  float dragY = 0.0F;
  /**
   * Shown in the floating copy and handed to the target cell on a swap.
   */
  private Bitmap dragBitmap;
  private ImageView dragImage;
  private GView dragView;
  /**
   * Becomes true once the finger passes 10 pixels from the touch start; while false, finishDrag
   * treats the release as a drop on the dragged cell itself.
   */
  boolean dragging;
  /**
   * Holds the dragged cell's margins from the moment dragging begins, added to finger positions to
   * place the copy and the drop point; stays zero if the drag never started.
   */
  float dragOffsetX = 0.0F;
  float dragOffsetY = 0.0F;
  /**
   * One animation object is started on both cells of a swap, and its listener releases the
   * activity lock.
   */
  private Animation bounceAnim;
  private CollageView listener;
  private float touchStartX;
  private float touchStartY;
  boolean moved = false;
  
  public CollageTemplateLayout(Context context)
  {
    super(context);
    this.bounceAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
    this.bounceAnim.setDuration(400L);
    this.bounceAnim.setAnimationListener(new CollageLayoutAnimListener(this));
  }
  
  @Override
  public final void setCells(CellParams[] newCells)
  {
    int i = 0;
    if (this.containerWidth == -1)
    {
      this.containerWidth = getWidth();
      this.containerHeight = getHeight();
    }
    // A 496 by 616 container gives scales 2 and 2. In the direct branch below, a cell with weight
    // 10 and offsetY 50 then gets left margin 21 and width 100.
    this.cellScaleX = (this.containerWidth / 248.0F);
    this.cellScaleY = (this.containerHeight / 308.0F);
    // Animation needs old params of the same length. The first call, the same array passed again,
    // or a changed cell count places the cells at once instead.
    if ((this.cells != null) && (this.cells != newCells) && (this.cells.length == newCells.length))
    {
      // same cell count: animate every cell from its old rectangle to the new one
      for (; i < newCells.length; i++)
      {
        CellParams oldCell = this.cells[i];
        CellParams newCell = newCells[i];
        // Each cell gets its own runnable on the UI handler, so all cells move together; cellViews
        // must have at least newCells.length entries.
        CollageActivity.instance.getUiHandler().post(new CellMoveRunnable(this, this.cellViews[i], oldCell, newCell));
      }
    }
    else
    {
      // This branch indexes the new params by cellViews.length, so the array passed in must hold at
      // least as many entries as there are views from setBitmaps.
      for (i = 0; i < this.cellViews.length; i++)
      {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.cellViews[i].getLayoutParams();
        int left = (int)(newCells[i].weight * this.cellScaleX) + 1;
        int top = (int)(newCells[i].offsetX * this.cellScaleY);
        int width = (int)(newCells[i].offsetY * this.cellScaleX);
        int height = (int)(newCells[i].scale * this.cellScaleY);
        params.leftMargin = left;
        params.topMargin = top;
        params.width = width;
        params.height = height;
        this.cellViews[i].setLayoutParams(params);
      }
    }
    postInvalidate();
    // cells is replaced right away, before any move finishes, so a second call during a move
    // animates from these new params.
    this.cells = newCells;
  }
  
  @Override
  public final void setBitmaps(Bitmap[] bitmaps)
  {
    // Old views are dropped before new ones are made; an empty array leaves the container empty
    // and cellViews with length 0.
    this.container.removeAllViews();
    this.cellViews = new CollageGView[bitmaps.length];
    int i = 0;
    for (;;)
    {
      if (i >= bitmaps.length) {
        return;
      }
      this.cellViews[i] = new CollageGView(getContext(), i);
      this.cellViews[i].setGestureHandler(this);
      // setListener must run before this for cells to get the edit controller, because later calls
      // do not reach existing cells.
      this.cellViews[i].setEditController(this.listener);
      // coverScale is the zoom needed to fill the container on both axes. A 200 by 100
      // bitmap in a 600 by 600 container gives 6, so the maximum scale becomes 9.
      float coverScale = Math.max((float)this.container.getWidth() / bitmaps[i].getWidth(), (float)this.container.getHeight() / bitmaps[i].getHeight());
      // At 2 or below the view keeps its own default maximum. A container not yet laid out has
      // width 0, which gives 0 here.
      if (coverScale > 2.0F) {
        this.cellViews[i].setMaxScale(coverScale * 1.5F);
      }
      this.cellViews[i].setImageBitmap(bitmaps[i]);
      this.container.addView(this.cellViews[i]);
      i++;
    }
  }
  
  public final CollageGView[] getCells()
  {
    return this.cellViews;
  }
  
  /**
   * Returns true for every event, so all touches are consumed; only a drag view locked by
   * startDrag gets handled.
   */
  public final boolean onTouchEvent(MotionEvent event)
  {
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction())
    {
    case MotionEvent.ACTION_UP: 
      if ((this.dragView != null) && (this.dragBitmap != null) && (this.dragView.isTouchLocked()))
      {
        this.dragX = x;
        this.dragY = y;
        finishDrag();
      }
      break;
    case MotionEvent.ACTION_MOVE: 
      if ((this.dragView == null) || (!this.dragView.isTouchLocked())) {
        break;
      }
      float dx = event.getX() - this.touchStartX;
      float dy = event.getY() - this.touchStartY;
      // This is the distance from the touch start. A 6 by 8 move gives exactly 10, which does not
      // start a drag because the check is strict.
      float distance = FloatMath.sqrt(dx * dx + dy * dy);
      // start dragging a floating copy once the finger moved far enough
      if ((!this.dragging) && (distance > 10.0F))
      {
        this.dragging = true;
        if ((this.dragImage == null) && (this.dragView != null))
        {
          this.dragImage = new ImageView(getContext());
          this.dragImage.setScaleType(ImageView.ScaleType.FIT_XY);
          this.dragImage.setImageBitmap(this.dragBitmap);
          FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(100, 100);
          imageParams.gravity = Gravity.TOP;
          this.frame.addView(this.dragImage, imageParams);
          this.dragView.setAlpha(255);
          this.dragView.setVisibility(View.INVISIBLE);
          RelativeLayout.LayoutParams cellParams = (RelativeLayout.LayoutParams)this.dragView.getLayoutParams();
          this.dragOffsetX = cellParams.leftMargin;
          this.dragOffsetY = cellParams.topMargin;
          FrameLayout.LayoutParams startParams = (FrameLayout.LayoutParams)this.dragImage.getLayoutParams();
          // The 100 by 100 copy is centred on the finger and shifted by the cell margins: a finger
          // at 50,60 over a cell with margins 200,10 gives margins 200 and 20.
          startParams.leftMargin = ((int)(this.touchStartX - startParams.width / 2 + this.dragOffsetX));
          startParams.topMargin = ((int)(this.touchStartY - startParams.height / 2 + this.dragOffsetY));
          this.dragImage.setLayoutParams(startParams);
          this.dragImage.invalidate();
        }
      }
      if (this.dragging)
      {
        if (this.dragImage == null) {
          break;
        }
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams)this.dragImage.getLayoutParams();
        imageParams.leftMargin = ((int)(x - imageParams.width / 2 + this.dragOffsetX));
        imageParams.topMargin = ((int)(y - imageParams.height / 2 + this.dragOffsetY));
        this.dragImage.setLayoutParams(imageParams);
        this.dragImage.invalidate();
      }
      this.moved = true;
      break;
    // A cancelled gesture drops nothing: with the drop point outside the layout, finishDrag only
    // removes the floating copy and shows the source cell again.
    case MotionEvent.ACTION_CANCEL: 
      if ((this.dragView != null) && (this.dragView.isTouchLocked()))
      {
        this.dragX = Float.NEGATIVE_INFINITY;
        finishDrag();
      }
      break;
    default:
      break;
    }
    return true;
  }
  
  /**
   * Requires dragView to be set. The view is unlocked first, so later events stop driving the
   * drag, and the drag fields are reset at the end.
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
    // The drop point is compared with this layout's margins and size; the strict tests reject a
    // point lying exactly on an edge.
    float dropX = this.dragX + this.dragOffsetX;
    float dropY = this.dragY + this.dragOffsetY;
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
    float left = layoutParams.leftMargin;
    float top = layoutParams.topMargin;
    float width = getWidth();
    float height = getHeight();
    if ((dropX > left) && (dropX < left + width) && (dropY > top) && (dropY < top + height))
    {
      GView target;
      if (this.dragging)
      {
        // find the cell under the drop point
        target = null;
        // The first cell whose margin rectangle strictly contains the point wins; a drop in a gap
        // between cells finds none and just restores the source.
        for (int j = 0; j < this.cellViews.length; j++)
        {
          RelativeLayout.LayoutParams cellParams = (RelativeLayout.LayoutParams)this.cellViews[j].getLayoutParams();
          float cellLeft = cellParams.leftMargin;
          float cellTop = cellParams.topMargin;
          float cellWidth = cellParams.width;
          float cellHeight = cellParams.height;
          if ((dropX > cellLeft) && (dropX < cellLeft + cellWidth) && (dropY > cellTop) && (dropY < cellTop + cellHeight))
          {
            target = this.cellViews[j];
            break;
          }
        }
      }
      else
      {
        // Without a real drag the cell is its own target: it ends up showing dragBitmap, swaps its
        // URI with itself, and still plays the bounce and locks the activity.
        target = this.dragView;
        this.dragView.setAlpha(255);
      }
      if (target != null)
      {
        // swap images and scale limits between the dragged cell and the target cell
        Bitmap targetBitmap = target.getBitmap();
        // dragBitmap, not the dragged view's current image, is what moves to the target, so
        // setDragBitmap must be given that cell's image.
        Bitmap draggedBitmap = this.dragBitmap;
        float targetMaxScale = target.getMaxScale();
        float draggedMaxScale = this.dragView.getMaxScale();
        // Maximum scales follow their images, so each cell keeps the zoom limit setBitmaps worked
        // out for the picture it now shows.
        this.dragView.setMaxScale(targetMaxScale);
        target.setMaxScale(draggedMaxScale);
        this.dragView.setImageBitmap(targetBitmap);
        // CollageActivity.bitmaps and the picked URIs are kept in step with the views by index, so
        // they stay aligned after a swap and a restore reloads the swapped order.
        CollageActivity.bitmaps[this.dragView.getIndex()] = targetBitmap;
        target.setImageBitmap(draggedBitmap);
        CollageActivity.bitmaps[target.getIndex()] = draggedBitmap;
        java.util.Collections.swap(CollageActivity.getSelectedUris(), this.dragView.getIndex(), target.getIndex());
        this.dragView.setVisibility(View.VISIBLE);
        this.dragView.startAnimation(this.bounceAnim);
        target.startAnimation(this.bounceAnim);
        // The activity stays locked until the bounce ends and CollageLayoutAnimListener clears the
        // lock.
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
    this.dragOffsetX = 0.0F;
    this.dragOffsetY = 0.0F;
    this.touchStartX = 0.0F;
    this.touchStartY = 0.0F;
    this.dragging = false;
  }
  
  public final void setTouchStart(float x, float y)
  {
    this.touchStartX = x;
    this.touchStartY = y;
  }
  
  /**
   * Starts a cell drag at the long-press point: the drag view set by setDragView is locked, so its
   * touches come to onTouchEvent here until finishDrag unlocks it.
   */
  public final void startDrag(float x, float y)
  {
    setTouchStart(x, y);
    this.dragView.touchLocked = true;
  }
  
  public final void setDragView(GView view)
  {
    this.dragView = view;
  }
  
  public final void setDragBitmap(Bitmap bitmap)
  {
    this.dragBitmap = bitmap;
  }
  
  public final void setListener(CollageView listener)
  {
    this.listener = listener;
  }
}
