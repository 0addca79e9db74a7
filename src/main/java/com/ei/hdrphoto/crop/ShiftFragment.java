/*
 * Runs the focus-shift edit panel: round and line type buttons, five strength presets, a none
 * button, a size slider and a ShiftViewCenter overlay on the picture. onAttach builds the views
 * and measures the image's place in the picture view. init restores the activity's saved shift
 * state and picks the preset whose value equals the saved strength. Each overlay render reaches
 * shiftComplete, which copies the parameters into activity.shiftParam. process rebuilds the full
 * image by running the once, fx, shift and edit filters in that order on image handles, returning
 * null as soon as busy is set. The none button clears the shift and redraws without it.
 */
package com.ei.hdrphoto.crop;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.OnceFilter;
import com.ei.engine.image.ShiftFilter;
import com.ei.engine.image.ShiftParam;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.ShiftViewCenter;

public class ShiftFragment extends EditController implements View.OnClickListener {
   private static final String TAG2 = ShiftFragment.class.getSimpleName();
   /**
    * Preset strengths; index i matches buttons[i] and selectedIndex.
    */
   private int[] radiusValues;
   public View[] buttons;
   public int selectedIndex;
   private View container;
   HorizontalScrollView scroller;
   ImageButton roundButton;
   ImageButton lineButton;
   private View sizeGroup;
   private ImageButton noneButton;
   View sliderPanel;
   TextView sizeText;
   SeekBar sizeSeekBar;
   public ShiftViewCenter shiftView;
   /**
    * True from selectRadius(..., false) until shiftComplete. While it is set, the chosen preset
    * button is disabled and the none button does nothing.
    */
   public boolean locked;
   /**
    * After onAttach, left and top hold the image's offset in the view, and right and bottom hold
    * the view size minus that offset.
    */
   private RectF imageBounds;
   /**
    * Once true, ShowSliderListener no longer shows the overlay when the slider finishes fading in.
    */
   boolean suppressSlider;
   Animation slideInAnimation;
   private Animation slideOutAnimation;
   private Animation hideAnimation;
   /**
    * The round or line button in use, or null after none.
    */
   View selectedShiftButton;

   public ShiftFragment(MainActivity activity) {
      super(activity);
   }

   /**
    * Lets other classes in the package stop the overlay from showing after the slider fade-in.
    */
   static void access$1700(ShiftFragment shiftFragment) {
      shiftFragment.suppressSlider = true;
   }

   protected final void onAttach(MainActivity activity) {
      super.onAttach(activity);
      // The activity stays locked until init selects a radius preset or none, or until
      // shiftComplete ends the first render.
      this.activity.setLocked(true);
      this.imageBounds = new RectF();
      // Mapping an empty rect yields only the matrix translation, so all four sides start at the
      // image offset.
      this.activity.getPictureView().getImageMatrix().mapRect(this.imageBounds);
      // For example, a view 1080 wide with an offset of 40 gives left 40 and right 1040, a span of
      // 1000.
      this.imageBounds.right = (float)this.activity.getPictureView().getWidth() - this.imageBounds.right;
      this.imageBounds.bottom = (float)this.activity.getPictureView().getHeight() - this.imageBounds.bottom;
      this.radiusValues = new int[]{45, 60, 80, 105, 135};
      this.buttons = new View[this.radiusValues.length];
      this.slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
      this.slideInAnimation.setAnimationListener(new ShowSliderListener(this));
      this.slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
      this.slideOutAnimation.setAnimationListener(new ReshowSliderListener(this));
      // A separate fade-out without the reshow listener, so hiding the slider through none does
      // not bring it back.
      this.hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
      LayoutInflater inflater = LayoutInflater.from(activity);
      this.container = inflater.inflate(R.layout.shift_panel, null);
      this.scroller = (HorizontalScrollView)this.container.findViewById(R.id.shift_scroller);
      ShiftTypeListener shiftTypeListener = new ShiftTypeListener(this);
      this.roundButton = (ImageButton)this.container.findViewById(R.id.shiftRound);
      this.roundButton.setOnClickListener(shiftTypeListener);
      this.lineButton = (ImageButton)this.container.findViewById(R.id.shiftLine);
      this.lineButton.setOnClickListener(shiftTypeListener);
      this.shiftView = new ShiftViewCenter(activity, this);
      this.shiftView.setVisibility(View.INVISIBLE);
      FrameLayout layout = new FrameLayout(activity);
      // -1 is MATCH_PARENT, so the overlay covers the whole picture area.
      layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      layout.addView(this.shiftView, new FrameLayout.LayoutParams(-1, -1));
      this.activity.addPicTopFill(layout);
      ShiftSizeSeekListener seekListener = new ShiftSizeSeekListener(this);
      this.sliderPanel = inflater.inflate(R.layout.point_focus_panel, null);
      this.sliderPanel.setVisibility(View.INVISIBLE);
      // An empty click listener makes taps on the slider panel stop there.
      this.sliderPanel.setOnClickListener(Utils.getEmptyOnClickListener());
      this.activity.addSlider(this.sliderPanel);
      this.sizeSeekBar = (SeekBar)this.sliderPanel.findViewById(R.id.shiftSeekbar);
      this.sizeText = (TextView)this.sliderPanel.findViewById(R.id.shiftSeekValue);
      this.sizeSeekBar.setOnSeekBarChangeListener(seekListener);
      this.sizeGroup = this.container.findViewById(R.id.shiftSizeGroup);
      PresetClickListener presetListener = new PresetClickListener(this);
      int[] presetIds = new int[]{R.id.shiftPreset1, R.id.shiftPreset2, R.id.shiftPreset3, R.id.shiftPreset4, R.id.shiftPreset5};

      // presetIds follows radiusValues in order and count, so button i selects radiusValues[i].
      for(int i = 0; i < presetIds.length; ++i) {
         this.buttons[i] = this.sizeGroup.findViewById(presetIds[i]);
         this.buttons[i].setOnClickListener(presetListener);
      }

      this.noneButton = (ImageButton)this.container.findViewById(R.id.shiftNone);
      this.noneButton.setOnClickListener(this);
   }

   protected final void init() {
      super.init();
      // For example, a 1000 by 750 image gives maxRadius 250 and radiusGap 125, so the slider runs
      // 0 to 125; radiusGap never drops below 10.
      int width = (int)(this.imageBounds.right - this.imageBounds.left);
      int height = (int)(this.imageBounds.bottom - this.imageBounds.top);
      int maxRadius = Math.min(width, height) / 3;
      ShiftViewCenter.radiusGap = Math.min(width, height) / 6;
      if(ShiftViewCenter.radiusGap < 10) {
         ShiftViewCenter.radiusGap = 10;
      }

      this.sizeSeekBar.setMax(maxRadius - ShiftViewCenter.radiusGap);
      this.activity.shiftParam.copyTo(this.shiftView.shiftParam);
      int strength = this.shiftView.shiftParam.strength;
      int i = 0;

      int index;
      // Finds the preset equal to the saved strength, for example 80 gives index 2; no match gives
      // -1.
      while(true) {
         if(i >= this.radiusValues.length) {
            index = -1;
            break;
         }

         if(strength == this.radiusValues[i]) {
            index = i;
            break;
         }

         ++i;
      }

      // With activity.visible set, a task waits for the overlay's layout, then picks preset 2,
      // clicks the round button and clears the flag.
      if(this.activity.visible) {
         (new WaitForShiftViewTask(this)).execute();
      }

      // With no matching preset and visible set, the lock taken in onAttach stays on here.
      if(index == -1) {
         if(!this.activity.visible) {
            this.noneButton.setSelected(true);
            this.suppressSlider = true;
            this.activity.setLocked(false);
         }
      } else {
         this.buttons[index].setSelected(true);
         this.selectedIndex = index;
         this.activity.setLocked(false);
      }

      // The slider value is the gap between the two radii minus radiusGap, set only when it is not
      // negative. For example, radii 40 and 200 with a gap of 125 give 35.
      if(this.activity.focusState == ShiftParam.ROUND || this.activity.focusState == ShiftParam.LINE) {
         if(this.activity.focusState == ShiftParam.ROUND) {
            this.roundButton.setSelected(true);
            this.shiftView.shiftParam.shiftType = ShiftParam.ROUND;
            this.selectedShiftButton = this.roundButton;
         } else if(this.activity.focusState == ShiftParam.LINE) {
            this.lineButton.setSelected(true);
            this.shiftView.shiftParam.shiftType = ShiftParam.LINE;
            this.selectedShiftButton = this.lineButton;
         }

         if(this.shiftView.shiftParam.radius2 - this.shiftView.shiftParam.radius1 >= ShiftViewCenter.radiusGap) {
            this.sizeSeekBar.setProgress(this.shiftView.shiftParam.radius2 - this.shiftView.shiftParam.radius1 - ShiftViewCenter.radiusGap);
         }

         this.shiftView.needsInit = false;
      }

      (new RestoreScrollTask(this)).execute();
      // The slider appears after 500 ms only when a preset matched or visible was set; after a
      // restored none it stays hidden.
      if(this.activity.visible || index != -1) {
         App.handler.postDelayed(new ShowSliderRunnable(this), 500L);
      }

   }

   /**
    * A hidden panel is shown and faded in; a visible one fades out, and its listener fades it in
    * again.
    */
   public final void showSlider() {
      if(this.sliderPanel.getVisibility() != View.VISIBLE) {
         this.sliderPanel.setVisibility(View.VISIBLE);
         this.sliderPanel.startAnimation(this.slideInAnimation);
      } else {
         this.sliderPanel.startAnimation(this.slideOutAnimation);
      }

   }

   /**
    * The strength of the selected preset; for example, index 2 gives 80.
    */
   public final int currentRadius() {
      return this.radiusValues[this.selectedIndex];
   }

   /**
    * Highlights a preset without changing the strength or rendering.
    */
   static void access$1800(ShiftFragment shiftFragment, int index) {
      shiftFragment.selectRadius(index, true);
   }

   /**
    * With reshow false, the call also locks the panel, stores the preset strength, disables that
    * button until shiftComplete and asks the overlay to redraw.
    */
   final void selectRadius(int newRadiusI, boolean reshow) {
      this.noneButton.setSelected(false);
      this.selectedIndex = newRadiusI;
      this.buttons[this.selectedIndex].setSelected(true);
      if(!reshow) {
         this.locked = true;
         this.shiftView.shiftParam.strength = this.radiusValues[this.selectedIndex];
         this.buttons[this.selectedIndex].setEnabled(false);
         this.shiftView.requestDraw();
      }

   }

   /**
    * Selects a preset and starts a render with its strength.
    */
   static void access$1900(ShiftFragment shiftFragment, int index) {
      shiftFragment.selectRadius(index, false);
   }

   public final void applyShift() {
      this.activity.refreshPicture();
   }

   /**
    * Called on the UI thread by ShiftViewCenter after each render; clearLayer is the activity's
    * thumbnail, filtered in place. The shift is kept in the activity for saving and for the other
    * panels, and the preset chosen by selectRadius is enabled again.
    */
   public final void shiftComplete(Bitmap clearLayer) {
      App.pictureInfo.setIsSaved(false);
      // Sets activity.shiftBounds and the preset strength of shiftView.shiftParam.
      this.shiftView.getScaledParam();
      this.shiftView.shiftParam.copyTo(this.activity.shiftParam);
      if(this.locked) {
         this.buttons[this.selectedIndex].setEnabled(true);
         this.buttons[this.selectedIndex].setSelected(true);
         this.locked = false;
         // Releases the lock taken in onAttach, which init keeps until the first render.
         this.activity.setLocked(false);
      }
      this.applyShift();
   }

   protected final void buildPanel() {
      this.activity.showBottom(this.container);
   }

   /**
    * Works on the image handle from a new ShiftFilter and writes the result back into the same
    * bitmap. Each extra filter reads a cloned handle and writes into the image, and the clone is
    * then released. Any exception is logged and gives null.
    */
   public final Bitmap process(Bitmap bitmap) {
      try {
         boolean sourceChanged = false;
         super.process(bitmap);

         int image;
         Utils.markTime(TAG2 +  "doFilter>>>>>>>>>>>>>");
         this.shiftView.shiftFilter = new ShiftFilter(bitmap);
         // The same shiftAll choice decides which image is written back to the bitmap at the end.
         if(this.activity.shiftParam.shiftAll) {
            image = this.shiftView.shiftFilter.getAllIplImage();
         } else {
            image = this.shiftView.shiftFilter.getDstIplImage();
         }
         if(this.busy) {
            return null;
         }

         // onceParam 0 means no once filter.
         if(this.activity.onceParam != 0) {
            int clone = Utils.cloneIplImage(image);
            OnceFilter.filter(clone, image, this.activity.onceParam);
            Utils.releaseIplImage(clone);
            sourceChanged = true;
         }
         if(this.busy) {
            return null;
         }

         if(this.activity.fxParam.hasChanged()) {
            int clone = Utils.cloneIplImage(image);
            FxFilter.filter(clone, image, this.activity.fxParam.clone(), false);
            Utils.releaseIplImage(clone);
            sourceChanged = true;
         }

         if(this.busy) {
            return null;
         }

         // After the once or fx filter changed pixels, a copy becomes the shift filter's source.
         if(sourceChanged) {
            this.shiftView.shiftFilter.setSrcIplImage(Utils.cloneIplImage(image));
         }

         // The shift runs only on a changed parameter with shiftBounds set; the none button clears
         // shiftBounds, so after it this step is skipped.
         if(this.activity.shiftParam.hasChanged(true) && this.activity.shiftBounds != null) {
            this.shiftView.shiftFilter.setParam(ShiftViewCenter.scaleParam(this.activity.shiftParam, this.activity.shiftBounds));
            this.shiftView.shiftFilter.doFilter(false);
         }
         if(this.busy) {
            return null;
         }

         // The edit filter runs after the shift.
         if(this.activity.editParam.hasChanged()) {
            int clone = Utils.cloneIplImage(image);
            EditFilter.filter(clone, image, this.activity.editParam.clone());
            Utils.releaseIplImage(clone);
         }
         if(this.busy) {
            return null;
         }

         if(this.activity.shiftParam.shiftAll) {
            this.shiftView.shiftFilter.updateBitmapFromAll();
         } else {
            this.shiftView.shiftFilter.updateBitmapFromDst();
         }

         Utils.markTime(TAG2 +"doFilter>>>>>>>>>>>>>");
         return bitmap;
      } catch (Exception ex) {
         LogUtil.error(ex.getMessage(), ex);
      }
      return null;
   }

   protected final void setBusy() {
      super.setBusy();
      // RestoreScrollTask scrolls back to this offset in the next init.
      this.activity.focusScrollX = this.scroller.getScrollX();
   }

   public final MainActivity getMainActivity() {
      return this.activity;
   }

   public final RectF getImageBounds() {
      return this.imageBounds;
   }

   /**
    * Acts only on the none button when it is not already selected and no render holds the lock.
    */
   @Override
   public void onClick(View view) {
      if(view == this.noneButton && !this.noneButton.isSelected()) {
         boolean locked = this.locked;
         try {
            if(!locked) {
               this.noneButton.setSelected(true);
               if(this.sliderPanel.getVisibility() == View.VISIBLE) {
                  this.sliderPanel.setVisibility(View.INVISIBLE);
                  this.sliderPanel.startAnimation(this.hideAnimation);
               }

               // Clears the saved shift state, so process skips the shift from now on.
               this.activity.focusState = -1;
               this.activity.shiftParam = new ShiftParam();
               this.activity.shiftBounds = null;
               this.shiftView.setVisibility(View.INVISIBLE);
               // A selected type button means a shift was applied, so the picture is rebuilt
               // without it. This also deselects the preset and resets it to index 2, strength 80.
               if(this.selectedShiftButton != null) {
                  this.selectedShiftButton.setSelected(false);
                  this.selectedShiftButton = null;
                  this.buttons[this.selectedIndex].setSelected(false);
                  this.selectedIndex = 2;
                  boolean shiftAll = this.shiftView.shiftParam.shiftAll;
                  // The destination image is reset to the source, so of the later filters only the
                  // edit filter is applied again. shiftAll comes from the overlay's own
                  // parameters, not from the new empty ShiftParam.
                  this.shiftView.shiftFilter.updateDstToSrc(shiftAll);
                  int allIplImage;
                  if(shiftAll) {
                     allIplImage = this.shiftView.shiftFilter.getAllIplImage();
                  } else {
                     allIplImage = this.shiftView.shiftFilter.getDstIplImage();
                  }

                  if(this.activity.editParam.hasChanged()) {
                     int clone = Utils.cloneIplImage(allIplImage);
                     EditFilter.filter(clone, allIplImage, this.activity.editParam.clone());
                     Utils.releaseIplImage(clone);
                  }

                  if(shiftAll) {
                     this.shiftView.shiftFilter.updateBitmapFromAll();
                  } else {
                     this.shiftView.shiftFilter.updateBitmapFromDst();
                  }

                  this.activity.invalidatePicture();
               }
            }
         } catch (Exception e) {
            // a failed reset leaves the current picture as it is
         }
      }
   }

   @Override
   public final boolean isAvailable() {
      return false;
   }
}
