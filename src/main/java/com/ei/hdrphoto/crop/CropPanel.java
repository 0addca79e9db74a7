/*
 * Drives the crop editing step: a bottom toolbar with eleven aspect ratio buttons and an apply
 * button, plus an EditCropView laid over the displayed picture. init shows the toolbar, starts a
 * CropFilterTask and hides the crop view. startZoomInAnimation then sizes the crop view and either
 * plays a zoom out of the crop saved on the activity or shows the frame at once. computeCropRect
 * maps the frame from view pixels to thumbnail and original image pixels, storing the result in
 * cropRegion and on the activity. setBusy hands the result bitmaps to the activity, releases the
 * original image handle and drops its own bitmap references.
 */
package com.ei.hdrphoto.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.camera.HDRPreviewActivity;
import com.ei.hdrphoto.picture.camera.capture.CameraCapture;
import com.ei.hdrphoto.widget.EditCropView;

import java.util.ArrayList;
import java.util.List;

public class CropPanel extends EditController implements View.OnClickListener {
  static final String TAG = CropPanel.class.getSimpleName();

  /**
   * Crop frame overlay, created in onAttach over the picture view and added to the activity's top
   * fill area; its crop rectangle is the input to computeCropRect.
   */
  EditCropView cropView;

  View unusedView;

  /**
   * Result bitmaps; setBusy copies fullBitmap into activity.thumbnail and thumbBitmap into
   * activity.editedBitmap, then nulls both.
   */
  Bitmap thumbBitmap;
  Bitmap fullBitmap;

  private View rootView;
  /**
   * The activity's picture view rather than a view from the toolbar layout; its image matrix gives
   * the image bounds, and it is hidden or faded during the zoom animations.
   */
  ImageView previewImage;

  /** The crop frame in view coordinates of the preview image. */
  RectF cropRect;

  /**
   * Crop region on the original image, created by startZoomInAnimation and filled by
   * computeCropRect: left and top are pixel offsets, right and bottom take the fitted width and
   * height.
   */
  RectF cropRegion;
  /**
   * Crop size and left/top offset in thumbnail pixels, all set by computeCropRect.
   */
  float scaledWidth;
  float scaledHeight;
  float cropOffsetX;
  float cropOffsetY;

  /**
   * Handle returned by Utils.createIplImageByPath in loadOriginalImage; released in setBusy unless
   * it equals the activity's save cache.
   */
  int originalImage;

  /**
   * Aspect ratio buttons, all sharing one ZoomClickListener; cropButton1 is the btnCropOri button
   * that startZoomInAnimation clicks in code.
   */
  ImageButton cropButton1;
  ImageButton cropButton2;
  ImageButton cropButton3;
  ImageButton cropButton4;
  ImageButton cropButton5;
  ImageButton cropButton6;
  ImageButton cropButton7;
  ImageButton cropButton8;
  ImageButton cropButton9;
  ImageButton cropButton10;
  ImageButton cropButton11;

  private ImageButton confirmButton;
  private HorizontalScrollView toolScrollView;

  public CropPanel(MainActivity owner) {
    super(owner);
  }

  @Override
  protected void onAttach(MainActivity owner) {
    super.onAttach(owner);
    // Inflated without a parent, so the toolbar appears only when buildPanel passes rootView to
    // showBottom.
    rootView =
        LayoutInflater.from(owner).inflate(R.layout.crop_toolbar, null);

    toolScrollView =
        (HorizontalScrollView) rootView.findViewById(R.id.toolbarScroller);

    confirmButton = (ImageButton) rootView.findViewById(R.id.btnCropApply);
    confirmButton.setOnClickListener(this);
    // One listener instance, holding this panel, serves every ratio button.
    ZoomClickListener zoomListener = new ZoomClickListener(this);
    cropButton1 = (ImageButton) rootView.findViewById(R.id.btnCropOri);
    cropButton1.setOnClickListener(zoomListener);
    cropButton2 = (ImageButton) rootView.findViewById(R.id.btn11);
    cropButton2.setOnClickListener(zoomListener);
    cropButton3 = (ImageButton) rootView.findViewById(R.id.btn916);
    cropButton3.setOnClickListener(zoomListener);
    cropButton4 = (ImageButton) rootView.findViewById(R.id.btn169);
    cropButton4.setOnClickListener(zoomListener);
    cropButton5 = (ImageButton) rootView.findViewById(R.id.btn32);
    cropButton5.setOnClickListener(zoomListener);
    cropButton6 = (ImageButton) rootView.findViewById(R.id.btn23);
    cropButton6.setOnClickListener(zoomListener);
    cropButton7 = (ImageButton) rootView.findViewById(R.id.btn43);
    cropButton7.setOnClickListener(zoomListener);
    cropButton8 = (ImageButton) rootView.findViewById(R.id.btn34);
    cropButton8.setOnClickListener(zoomListener);
    cropButton9 = (ImageButton) rootView.findViewById(R.id.btn45);
    cropButton9.setOnClickListener(zoomListener);
    cropButton10 = (ImageButton) rootView.findViewById(R.id.btn54);
    cropButton10.setOnClickListener(zoomListener);
    cropButton11 = (ImageButton) rootView.findViewById(R.id.btn710);
    cropButton11.setOnClickListener(zoomListener);

    previewImage = owner.getPictureView();
    // The crop view is built around the picture view and added to the top fill, so it sits above
    // the displayed image.
    cropView = new EditCropView(owner, previewImage);
    activity.addTopFill(cropView);
  }

  @Override
  protected void init() {
    // The toolbar is shown first, then the CropFilterTask starts; the crop view is hidden here and
    // shown later by startZoomInAnimation or the zoom listeners.
    this.buildPanel();

    new CropFilterTask(this).execute();

    cropView.hide();
  }

  @Override
  protected void buildPanel() {
    activity.showBottom(rootView);
  }

  @Override
  public boolean isAvailable() {
    return false;
  }

  /**
   * Waits until the original image is available and loads it: HDR photos wait
   * until {@link HDRPreviewActivity#rotationDegrees} is 0, camera captures
   * wait for {@link CameraCapture#cropped}, album photos load directly.
   */
  void loadOriginalImage() {
    LogUtil.debug(TAG, new StringBuilder("Begin load original iamge>>>>>>>>>:")
        .append(originalImage).toString());
    LogUtil.debug(
        TAG,
        new StringBuilder("Capture.saveCompleted:")
            .append(CameraCapture.cropped).toString());

    // Each wait polls a static flag every 10 ms with no time limit, blocking the calling thread
    // until the flag changes; album photos skip both loops.
    if (App.pictureInfo.isHdr()) {
      while (HDRPreviewActivity.rotationDegrees != 0) Utils.sleep(10);
    } else if (!App.pictureInfo.isFromAlbum()) {
      while (!CameraCapture.cropped) Utils.sleep(10);
    }

    LogUtil.debug(
        TAG,
        new StringBuilder("Capture.saveCompleted:")
            .append(CameraCapture.cropped).toString());

    LogUtil.debug(TAG, new StringBuilder("original path:")
        .append(App.pictureInfo.getPath()).toString());

    // computeCropRect reads this handle's width and height, so the load must finish before that
    // method runs.
    originalImage =
        Utils.createIplImageByPath(App.pictureInfo.getPath());
    LogUtil.debug(
        TAG,
        new StringBuilder("Completed load original image<<<<<<<<<<:").append(
            originalImage).toString());


  }

  /**
   * Sizes the crop view over the picture, then chooses a start. With a saved activity.cropRect it
   * rescales that rectangle onto the current display and plays a 280 ms zoom of activity.imageView
   * into it; otherwise it shows the crop view at once. It also creates cropRegion, which
   * computeCropRect writes into, so it must run before that method.
   */
  void startZoomInAnimation() {
    cropRegion = new RectF();
    int[] cropPanelLocation = new int[2];
    // Window positions of the top fill container and of the picture; their difference places the
    // crop view in the container's coordinates.
    activity.getTopFillContainer().getLocationInWindow(cropPanelLocation);
    final int offsetX = cropPanelLocation[0];
    final int offsetY = cropPanelLocation[1];

    previewImage.getLocationInWindow(cropPanelLocation);
    final int imageOffsetX = cropPanelLocation[0];
    final int imageOffsetY = cropPanelLocation[1];
    // Extend the crop view by the handle size on every side of the image
    int delta = cropView.getHandleHalf();

    FrameLayout.LayoutParams cropLayout =
        (FrameLayout.LayoutParams) cropView.getLayoutParams();
    // Example: container at y 100, picture at y 150 and handle half 20 give a top margin of 30 and
    // a height of the picture height plus 40, so the handles can reach past every image edge.
    cropLayout.leftMargin =
        imageOffsetX - offsetX - delta;
    cropLayout.topMargin =
        imageOffsetY - offsetY - delta;
    cropLayout.width = previewImage.getWidth() + delta * 2;
    cropLayout.height = previewImage.getHeight() + delta * 2;
    cropView.setLayoutParams(cropLayout);

    // Fires the shared zoom listener as if btnCropOri had been tapped.
    cropButton1.performClick();

    if (activity.cropRect != null) {

      RectF imageBounds = new RectF();
      // Mapping an empty rectangle through the image matrix puts the image's translation in all
      // four fields; subtracting it from both sides gives the displayed image size, which assumes
      // the image is centred.
      previewImage.getImageMatrix().mapRect(imageBounds);

      RectF oldRect = new RectF(activity.cropRect);

      float imageWidth =
          previewImage.getWidth() - imageBounds.left - imageBounds.right;
      float imageHeight =
          previewImage.getHeight() - imageBounds.top - imageBounds.bottom;
      float widthPixels = activity.cropImageWidth;
      float heightPixels = activity.cropImageHeight;

      float left = oldRect.left;
      float right = oldRect.right;
      float top = oldRect.top;
      float bottom = oldRect.bottom;

      RectF rect = new RectF();
      // Rescales the saved rectangle from the display size recorded in cropImageWidth/Height to
      // the current one: left 50 on a 500 pixel record and a 400 pixel display gives 400 / (500 /
      // 50) = 40.
      rect.left = imageWidth / (widthPixels / left);
      rect.right = imageWidth / (widthPixels / right);
      rect.top = imageHeight / (heightPixels / top);
      rect.bottom = imageHeight / (heightPixels / bottom);

      RectF cropFrame = new RectF(rect);
      // Shifts from image-relative to view coordinates by adding the image's offset inside the
      // view.
      cropFrame.left += imageBounds.left;
      cropFrame.right += imageBounds.left;
      cropFrame.top += imageBounds.top;
      cropFrame.bottom += imageBounds.top;
      this.cropRect = new RectF(cropFrame);
      cropView.setCropRect(cropFrame);

      // activity.imageView now shows fullBitmap and is the view that gets animated.
      activity.imageView.setImageBitmap(fullBitmap);
      ((BitmapDrawable) activity.imageView.getDrawable())
          .setAntiAlias(true);

      // Hide the group
      previewImage.setVisibility(View.INVISIBLE);
      activity.imageView.setVisibility(View.INVISIBLE);

      ImageView scaleImage = activity.imageView;
      // Locked here and unlocked by ZoomOutFinishListener when the fade ends.
      activity.setLocked(true);

      AnimationSet set = new AnimationSet(true);

      RectF cropFrameRect = this.cropRect;
      RectF scaleImageBounds = new RectF();

      scaleImage.getImageMatrix().mapRect(scaleImageBounds);
      // right and bottom are reused to hold the displayed width and height of fullBitmap.
      scaleImageBounds.right =
          scaleImage.getWidth() - scaleImageBounds.left
              - scaleImageBounds.right;
      scaleImageBounds.bottom =
          scaleImage.getHeight() - scaleImageBounds.top
              - scaleImageBounds.bottom;
      // Scale and shift move the image onto the crop frame, pivoting on the view origin: with an
      // image offset of 0 and width 400, a 200 pixel frame at left 100 gives scale 0.5 and a shift
      // of 100 - 0.5 * 0 = 100.
      float targetScaleX =
          (cropFrameRect.right - cropFrameRect.left) / scaleImageBounds.right;

      float targetScaleY =
          (cropFrameRect.bottom - cropFrameRect.top) / scaleImageBounds.bottom;
      ScaleAnimation scale =
          new ScaleAnimation(1f, targetScaleX, 1f, targetScaleY);

      float fromX =
          cropFrameRect.left - (targetScaleX) * scaleImageBounds.left;
      float fromY =
          cropFrameRect.top - (targetScaleY) * scaleImageBounds.top;
      TranslateAnimation translate =
          new TranslateAnimation(0, fromX, 0, fromY);


      set.addAnimation(scale);
      // Keeps the shrunk state when the set ends instead of snapping back.
      set.setFillAfter(true);
      // Only the translate carries ZoomInFinishListener, so startZoomOutAnimation runs when the
      // 280 ms move ends.
      translate.setAnimationListener(new ZoomInFinishListener(
          this));
      set.addAnimation(translate);
      // A duration set on an AnimationSet is pushed to every child, including the fade added
      // below.
      set.setDuration(280);

      Animation animation2 =
          AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
      animation2.setAnimationListener(new ZoomOutFinishListener(this));
      // The fade starts after the zoom, at 280 ms; its end triggers ZoomOutFinishListener, which
      // frees the bitmap and shows the crop frame.
      animation2.setStartOffset(280);
      set.addAnimation(animation2);
      scaleImage.startAnimation(set);

    } else {
      // No saved crop, so the frame is shown directly with no zoom.
      cropView.show();
      activity.imageView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onClick(View view) {
    if (view == confirmButton) {

      // The crop is applied by a CropTask AsyncTask started here.
      new CropTask(this).execute();
    }
  }

  /**
   * Maps the crop frame to thumbnail and original image pixels. Returns false when the mapped
   * width or height is not positive or the mapped area does not exceed the crop view's minimum
   * size squared; activity.cropRect and cropRegion then stay unchanged. Otherwise it saves the
   * frame on the activity for the next startZoomInAnimation and fills cropRegion, which must
   * already exist.
   */
  boolean computeCropRect() {

    ImageView imageview = activity.getPictureView();
    int imageWidth = imageview.getWidth();
    int imageHeight = imageview.getHeight();
    RectF imageRectF = new RectF();
    Matrix imageMartix = imageview.getImageMatrix();
    imageMartix.mapRect(imageRectF);
    // imageRectF becomes the displayed image's bounds: a 1080 wide view with a translation of 40
    // gives left 40 and right 1040, a real width of 1000.
    imageRectF.right = imageWidth - imageRectF.right;
    imageRectF.bottom = imageHeight - imageRectF.bottom;

    RectF cropRectF = cropView.getCropRect();

    LogUtil.debug(TAG, new StringBuilder("cropView rectF:").append(cropRectF)
        .toString());
    int cropWidth =
        (int) (cropRectF.right - cropRectF.left);
    int cropHeight =
        (int) (cropRectF.bottom - cropRectF.top);
    int imageRealWidth =
        (int) (imageRectF.right - imageRectF.left);
    int imageRealHeight =
        (int) (imageRectF.bottom - imageRectF.top);


    LogUtil.debug(TAG, new StringBuilder("picture rectF:").append(imageRectF)
        .toString());
    // Crop left edge in thumbnail pixels: a frame at 240 on that image with a 500 pixel thumbnail
    // gives (240 - 40) * 500 / 1000 = 100.
    cropOffsetX =
        ((cropRectF.left - imageRectF.left) * activity.thumbnail
            .getWidth())
            / imageRealWidth;
    cropOffsetY =
        ((cropRectF.top - imageRectF.top) * activity.thumbnail
            .getHeight())
            / imageRealHeight;
    LogUtil.debug(TAG, "裁剪区域的W:" + cropWidth + ",H:" + cropHeight
        + "|缩略图的W:" + imageRealWidth
        + ",H:" + imageRealHeight);

    // The crop size may not exceed the displayed image size
    if (cropWidth > imageRealWidth) cropWidth = imageRealWidth;
    if (cropHeight > imageRealHeight) cropHeight = imageRealHeight;

    // adjust the orientation of original image to upright orientation
    List<Integer> rotationList =
        new ArrayList<Integer>(
            activity.originalRotateSteps);
    // The picture's own orientation is put first in the list of edit rotations before they are
    // combined; abs makes a result of -90 count as 90.
    int oriDegree = App.pictureInfo.getOrientation() % 360;
    LogUtil.debug(TAG, new StringBuilder("App.pictureInfo orientation:")
        .append(oriDegree).toString());
    rotationList.add(0, oriDegree);
    int rotateAngle = Math.abs(Utils.rotateAndFlip(rotationList));
    LogUtil.debug(TAG, "Rotate Anagle:" + rotateAngle);
    int ow;
    int oh;
    // For a quarter turn the original's stored width and height are swapped, so ow and oh describe
    // the picture as it is displayed.
    if ((rotateAngle == 90) || (rotateAngle == 270)) {
      // Swap it when it is in Portrait
      ow = Utils.getIplImageHeight(originalImage);
      oh = Utils.getIplImageWidth(originalImage);
    } else {
      ow = Utils.getIplImageWidth(originalImage);
      oh = Utils.getIplImageHeight(originalImage);
    }


    // Get the scaled crop deltaWidth and deltaHeight 假设裁剪后缩略图的大小
    float cropScaledWidth =
        (float) activity.thumbnail
            .getWidth() / imageRealWidth * cropWidth;
    // Crop size in thumbnail pixels, kept in scaledWidth and scaledHeight.
    float cropScaledHeight =
        (float) activity.thumbnail
            .getHeight() / imageRealHeight * cropHeight;
    this.scaledWidth = cropScaledWidth;
    this.scaledHeight = cropScaledHeight;
    LogUtil.debug(TAG, new StringBuilder("需要裁剪缩略图，图片的bW:").append(cropScaledWidth)
        .append(",bH:").append(cropScaledHeight).toString());
    // Same mapping onto the original: with ow 4000 and a displayed width of 1000, a frame 200
    // pixels in from the image edge and 500 wide gives left 800 and width 2000.
    float destOriginalLeft = ow * (cropRectF.left - imageRectF.left)
                             / imageRealWidth;
    float destOriginalTop = oh * (cropRectF.top - imageRectF.top)
                            / imageRealHeight;
    float destOriginalWidth =
        (float) ow * cropWidth / imageRealWidth;
    float destOriginalHeight =
        (float) oh * cropHeight / imageRealHeight;

    LogUtil.debug(TAG, "original w =" + ow + ",h = " + oh);

    // The crop area on the original image must be larger than the square of
    // the crop view's minimum size
    float cropValue =
        Math.abs(destOriginalWidth) * Math.abs(destOriginalHeight);
    float screenValue = (App.contentHeight * App.screenWidth) / 2;
    LogUtil.debug(TAG, new StringBuilder("cropValue:").append(cropValue).append(
        "|").append("screenValue:").append(screenValue).append(",").append(
        "minSize:").append(cropView.getMinSize()).toString());
    if (!((destOriginalWidth > 0) && (destOriginalHeight > 0)
        && ((cropValue) > (cropView.getMinSize() * cropView.getMinSize())))) {
      return false;
    }

    // The saved frame is relative to the image's top-left, with the display size stored beside it,
    // so startZoomInAnimation can rescale it if the display size changes.
    activity.cropRect = new RectF();
    activity.cropRect.left =
        cropRectF.left - imageRectF.left;
    activity.cropRect.top =
        cropRectF.top - imageRectF.top;
    activity.cropRect.right =
        activity.cropRect.left + cropWidth;
    activity.cropRect.bottom =
        activity.cropRect.top + cropHeight;
    activity.cropImageHeight =
        imageRealHeight;
    activity.cropImageWidth =
        imageRealWidth;


    int[] sizes =
        fitCropSize((int) destOriginalWidth, (int) destOriginalHeight, ow, oh);
    float outputWidth = sizes[0];
    float outputHeight = sizes[1];

    // Negative offsets clamp to 0; right and bottom take the fitted width and height, capped at ow
    // and oh.
    cropRegion.left = destOriginalLeft < 0 ? 0 : destOriginalLeft;
    cropRegion.top = destOriginalTop < 0 ? 0 : destOriginalTop;
    cropRegion.right = outputWidth > ow ? ow : outputWidth;
    cropRegion.bottom = outputHeight > oh ? oh : outputHeight;
    LogUtil.debug(TAG, new StringBuilder("Need crop rect:").append(cropRegion)
        .toString());

    return true;
  }

  /**
   * Returns the width and height for the crop on the original. For a fixed ratio the incoming
   * height is discarded and recomputed as width / ratio, and the width shrinks one pixel per step
   * until both fit: ratio 1.5, width 3000, ow 4000 and oh 1800 start at height 2000 and stop at
   * 2700 by 1800. The free ratio only caps each side.
   */
  final int[] fitCropSize(int outputWidth, int outputHeight, int ow, int oh) {
    int[] sizes = new int[2];

    float aspectRatio = cropView.getRatio();
    // a ratio of 0.999 means free cropping
    if (aspectRatio != 0.999F) {

      // inputWidth holds the height derived from the width.
      int inputWidth = (int) ((float) outputWidth / aspectRatio);
      while ((outputWidth > ow) || (inputWidth > oh)) {
        outputWidth--;
        inputWidth = (int) ((float) outputWidth / aspectRatio);
      }
      outputHeight = inputWidth;
    } else { // free crop
      if (outputWidth > ow) outputWidth = ow;
      if (outputHeight > oh) outputHeight = oh;
    }

    sizes[0] = outputWidth;
    sizes[1] = outputHeight;

    return sizes;
  }

  /**
   * Builds the reverse of the zoom-in: the image starts scaled and shifted onto the crop frame and
   * grows back to fill its view over 618 ms. With ishistory it uses the frame saved in cropRect,
   * otherwise the crop view's current frame.
   */
  private AnimationSet buildZoomAnimation(boolean ishistory) {
    AnimationSet set = new AnimationSet(true);

    RectF cropRectF;
    if (ishistory) {
      cropRectF = new RectF(cropRect);
    } else {
      cropRectF = cropView.getCropRect();
    }
    RectF imageBounds = new RectF();
    previewImage.getImageMatrix().mapRect(imageBounds);
    // Same bounds step as in startZoomInAnimation: right and bottom become the displayed width and
    // height.
    imageBounds.right =
        previewImage.getWidth() - imageBounds.left
            - imageBounds.right;
    imageBounds.bottom =
        previewImage.getHeight() - imageBounds.top
            - imageBounds.bottom;
    float targetScaleX =
        (cropRectF.right - cropRectF.left) / imageBounds.right;
    float targetScaleY =
        (cropRectF.bottom - cropRectF.top) / imageBounds.bottom;
    ScaleAnimation scale =
        new ScaleAnimation(targetScaleX, 1f, targetScaleY, 1f);

    float fromX = cropRectF.left - (targetScaleX) * imageBounds.left;
    float fromY = cropRectF.top - (targetScaleY) * imageBounds.top;
    TranslateAnimation translate =
        new TranslateAnimation(fromX, 0, fromY, 0);

    set.addAnimation(scale);
    set.addAnimation(translate);
    set.setDuration(618);
    return set;
  }

  public final AnimationSet buildZoomOutAnimation() {
    // Uses the crop view's current frame rather than the saved one.
    return buildZoomAnimation(false);
  }

  /**
   * Runs when the zoom-in move ends: fades the picture back in and shows the crop view with its
   * frame hidden, both with alpha_in, and each listener clears its view's animation at the end.
   */
  void startZoomOutAnimation() {

    // set animation for cropView
    Animation animationIn =
        AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
    Animation animationOut =
        AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
    animationOut.setAnimationListener(new ClearCropAnimationListener(
        this));
    animationIn.setAnimationListener(new ClearImageAnimationListener(
        this));

    // startZoomInAnimation made the picture invisible, so it is made visible again before its fade
    // starts.
    previewImage.setVisibility(View.VISIBLE);
    previewImage.startAnimation(animationIn);
    cropView.hideCropFrame();
    cropView.show();
    cropView.startAnimation(animationOut);
  }

  /**
   * Hands the crop result to the activity and releases this panel's resources; fullBitmap and
   * thumbBitmap must both be set, since each is copied before being nulled.
   */
  @Override
  protected void setBusy() {
    super.setBusy();

    if (activity.getSaveCache() != originalImage) // keep it when it is the
                                                  // save cache
        {
      Utils.releaseIplImage(originalImage);
    }

    // The activity gets mutable copies because this panel's references are dropped below.
    activity.thumbnail = fullBitmap.copy(fullBitmap.getConfig(), true);
    activity.editedBitmap = thumbBitmap.copy(thumbBitmap.getConfig(), true);
    activity.refreshPicture();

    // The zoom from the saved frame plays only when both the activity and this panel have a crop
    // rectangle.
    if (activity.cropRect != null && cropRect != null)
    {
      AnimationSet set = buildZoomAnimation(true);
      previewImage.startAnimation(set);
    }

    // From here on getFullBitmap returns null.
    this.fullBitmap = null;
    this.thumbBitmap = null;
  }

  void showCropToast() {
    // Centred short toast with the crop_none text.
    Toast toast = Toast.makeText(activity, R.string.crop_none, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Returns the cropped bitmap. It is cleared in {@link #setBusy()}; use
   * {@link Bitmap#copy(android.graphics.Bitmap.Config, boolean)} to keep it.
   */
  public final Bitmap getFullBitmap() {
    return fullBitmap;
  }
}
