/*
 * Runs a text sticker step: a scrolling strip of fifteen style buttons, a highlight image that
 * slides to the chosen button, and the activity's TextImageView laid exactly over the displayed
 * picture. A click marks the picture unsaved, moves the highlight and either restyles the selected
 * sticker or adds a new text item, up to eight. If the highlight has not been laid out yet, the
 * slide waits in a ScrollToSelectedTask. setBusy renders the stickers into activity.overlayBitmap
 * at the thumbnail's size and hides the overlay view.
 */
package com.ei.hdrphoto.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.TextImageView;
import com.ei.hdrphoto.widget.TextSticker;

public class ThumbnailStripPanel extends EditController
    implements View.OnClickListener {
  private static final String TAG =
      ThumbnailStripPanel.class.getSimpleName();

  HorizontalScrollView scrollView;
  /**
   * Selection highlight inside the strip; invisible until showSelected shows it.
   */
  ImageView previewImage;
  private FrameLayout.LayoutParams previewLayoutParams;
  /**
   * Button the highlight currently covers; null makes the next slide start at its target.
   */
  private View selectedView;
  private TextImageView previewView;
  private View rootView;
  private ImageButton[] itemButtons;

  public ThumbnailStripPanel(MainActivity owner) {
    super(owner);
  }

  @Override
  protected void onAttach(MainActivity owner) {
    super.onAttach(owner);
    previewView = owner.getTextImageView();
    rootView =
        LayoutInflater.from(owner).inflate(R.layout.crop_thumb_strip, null);
    scrollView = (HorizontalScrollView) rootView.findViewById(R.id.txtScroller);
    previewImage = (ImageView) rootView.findViewById(R.id.preview);

    final int[] ids =
        { R.id.txtI1, R.id.txtI2, R.id.txtI3, R.id.txtI4, R.id.txtI5,
         R.id.txtI6, R.id.txtI7, R.id.txtI8, R.id.txtI9, R.id.txtI10,
         R.id.txtI11, R.id.txtI12, R.id.txtI13, R.id.txtI14, R.id.txtI15 };

    itemButtons = new ImageButton[ids.length];
    for (int i = 0; i < ids.length; i++) {
      itemButtons[i] = (ImageButton) rootView.findViewById(ids[i]);
      // Tags run from -1 to 13, one below each button's index; onClick reads the tag as the
      // sticker style.
      itemButtons[i].setTag(i - 1);
      itemButtons[i].setOnClickListener(this);
    }

    previewView.setVisibility(View.VISIBLE);
    previewView.setSelectMode(true);
    previewView.setShowBase(false);
    previewView.setImageBitmap(null);
    previewView.setListener(this);
    // Drops any overlay left from an earlier pass so it is not drawn again.
    if (activity.overlayBitmap != null
        && !activity.overlayBitmap.isRecycled()) {
      activity.overlayBitmap.recycle();
      activity.overlayBitmap = null;
    }

    previewLayoutParams =
        (FrameLayout.LayoutParams) previewView.getLayoutParams();
    final RectF imageBounds = new RectF();
    // Fits the overlay to the displayed image: the empty rectangle mapped through the picture's
    // matrix gives the image offset, and the size is the view size minus that offset on both
    // sides.
    activity.getPictureView().getImageMatrix().mapRect(imageBounds);
    int[] location = new int[2];
    activity.getPictureView().getLocationOnScreen(location);
    previewLayoutParams.leftMargin = (int) imageBounds.left;
    previewLayoutParams.topMargin = (int) imageBounds.top;
    previewLayoutParams.width =
        (int) (activity.getPictureView().getWidth() - imageBounds.left
               - imageBounds.right);
    previewLayoutParams.height =
        (int) (activity.getPictureView().getHeight() - imageBounds.top
               - imageBounds.bottom);
    previewView.setLayoutParams(previewLayoutParams);

    previewImage.setVisibility(View.INVISIBLE);
  }

  private void showSelected(final View view) {
    previewImage.setVisibility(View.VISIBLE);

    // A width of 0 means the highlight has not been laid out since it was shown, so the slide
    // waits in a ScrollToSelectedTask; otherwise it runs at once.
    if (previewImage.getWidth() == 0) {
      new ScrollToSelectedTask(this, view).execute();
    } else {
      slideToView(view);
    }
  }

  @Override
  protected void init() {
    this.buildPanel();
  }

  @Override
  public boolean isAvailable() {
    return false;
  }

  public void clearSelection() {
    previewImage.clearAnimation();
    previewImage.setVisibility(View.INVISIBLE);
    scrollView.postInvalidate();
    // Forgetting selectedView makes the next slide appear at its target without moving.
    selectedView = null;
  }

  public void selectItem(int position) {
    // Any exception, such as a position outside 0 to 14, is caught and ignored.
    try {
      final View view = itemButtons[position];
      showSelected(view);
    } catch (Exception ex) {
    }
  }

  /**
   * Animates a slide of the <code>previewImage</code> from where it is now and
   * over the specified selected view.
   * 
   * @param view the View to slide over
   */
  void slideToView(final View view) {
    final int[] originalLocation = { -1, -1 };
    final int[] finalLocation = { -1, -1 };

    if (selectedView != null) {
      selectedView.getLocationOnScreen(originalLocation);
    }

    // Positions are screen x plus the strip's scroll, shifted left by App.scaleDimension(10), so
    // both are in the strip's content coordinates.
    int from =
        originalLocation[0] + scrollView.getScrollX() - App.scaleDimension(10);
    view.getLocationOnScreen(finalLocation);
    int to =
        finalLocation[0] + scrollView.getScrollX() - App.scaleDimension(10);

    // -1 means there was no previous selection, so from equals to and the highlight appears
    // without sliding.
    if (originalLocation[0] == -1) from = to;

    TranslateAnimation slide = new TranslateAnimation(from, to, 0, 0);
    final long duration = 300;
    slide.setDuration(duration);
    // Keeps the highlight at the target after the 300 ms slide.
    slide.setFillAfter(true);
    previewImage.startAnimation(slide);
    scrollView.postInvalidate();

    selectedView = view;
  }


  @Override
  protected void buildPanel() {
    activity.showBottom(rootView);
  }

  @Override
  public void onClick(View view) {
    App.pictureInfo.setIsSaved(false);
    showSelected(view);

    int style = (Integer) view.getTag();
    TextSticker sticker = previewView.getSelectedItem();
    LogUtil.debug(TAG, new StringBuilder("seleted item:").append(sticker)
        .toString());
    if (sticker != null) {
      // A selected sticker is restyled only when its getPosition() differs from the style; with
      // none selected, a new item is added until the count reaches maxItems, and after that a
      // toast shows the limit.
      if (style != sticker.getPosition()) {
        sticker.setStyle(style, true);
      }
    } else {
      final int maxItems = 8;
      if (previewView.getItemCount() < maxItems) {
        previewView.addTextItem(style);
      } else {
        Toast.makeText(
            activity,
            String.format(activity.getString(R.string.txt_toast_hint),
                maxItems), Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected void setBusy() {
    // Detaches this panel from the overlay first. With stickers present, the overlay view is drawn
    // in non-select mode into a bitmap of its own size, then scaled into a new overlayBitmap of
    // the thumbnail's size. Any exception there is swallowed, and the overlay view is hidden in
    // either case.
    previewView.setListener((ThumbnailStripPanel) null);

    if (previewView.getItemCount() > 0) {
      try {
        activity.overlayBitmap =
            Bitmap.createBitmap(activity.thumbnail.getWidth(),
                activity.thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(activity.overlayBitmap);
        Rect destRect = new Rect();
        destRect.right = activity.overlayBitmap.getWidth();
        destRect.bottom = activity.overlayBitmap.getHeight();
        previewView.setSelectMode(false);
        Bitmap tempBitmap =
            Bitmap.createBitmap(previewView.getWidth(),
                previewView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        previewView.draw(tempCanvas);
        canvas.drawBitmap(tempBitmap, null, destRect, null);
        // Base display is turned back on after the render.
        previewView.setShowBase(true);
      } catch (Exception ex) {
      }
    }
    previewView.setVisibility(View.INVISIBLE);
  }
}
