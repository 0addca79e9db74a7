/*
 * Hosts the collage editor, which has three modes held in collageType: template cells drawn on
 * bitmapCanvas, free photo stickers on freeCanvas, and the freeView mode entered through tabFree.
 * The constructor builds the panels and attaches the tabs, header, arrow and tip panel to the
 * activity's containers. A mode switch fades out the old panel and posts a runnable that shows the
 * new one. The page buttons cycle cell layouts, and the background panel writes savedBgIds.
 * saveCollage renders the result at the width of the background asset, writes it, records it in
 * the gallery and prepares a share copy. saveState and restoreState carry the editing state
 * through a Bundle.
 */
package com.ei.hdrphoto.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.engine.image.NavImage;
import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.cache.DrawingUtil;
import com.ei.hdrphoto.picture.album.PictureFileHelper;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.setting.SettingPrefs;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class CollageView extends FrameLayout implements View.OnClickListener {
    /**
     * Mode codes held in collageType. They also index savedBgIds, and the first two index
     * styleIds. AUTO_CORE_TEL is the template mode and AUTO_CORE_FREE the sticker mode on
     * freeCanvas. AUTO_FREE is the mode drawn by freeView and entered only through setFreeMode.
     */
    private static final int AUTO_CORE_FREE    = 1;
    private static final int AUTO_CORE_TEL     = 0;
    private static final int AUTO_FREE         = 2;
    
    /**
     * Fixed path of collagePic.jpg inside App.tempDirStr, built once when the class loads.
     */
    public static final String collagePicPath = new StringBuilder(String.valueOf(App.tempDirStr)).append("/collagePic.jpg").toString();
    /**
     * Set in initViews to the view built most recently, so static callers reach the live editor; a
     * later construction replaces it.
     */
    public static CollageView instance;
    private static final String logTag = CollageView.class.getSimpleName();

    /**
     * Background index chosen in the background panel. The cancel branch of onClick copies it into
     * the savedBgIds slot of the current mode.
     */
    int     bgSelection      = 0;
    /**
     * Width in pixels of the last background asset loaded by loadFrame. saveCollage uses it as the
     * output width, so the output resolution follows the asset and not the screen.
     */
    private int     bitmapWidth      = 0;
    ImageButton     backgroundButton;
    Bitmap[]        bitmaps;
    private View    bottomPanel;
    private BackgroundSelectView      backgroundSelect;
    private RelativeLayout    canvasLayout;
    private View    cancelView;
    private View    confirmView;
    BaseCollageView bitmapCanvas;
    /**
     * One of the AUTO_ constants. setCollageType reads the old value before it overwrites it, so
     * it can tell which panel to hide.
     */
    int     collageType;
    /**
     * Kept within 0..pageCount-1 by navigateToPage.
     */
    private int     currentPage;
    private int     defaultFrame;
    /**
     * Delay in ms before the next mode's panel is shown after a switch; it stays zero in this
     * class.
     */
    int     delayMs       = 0;
    /**
     * Stays true until the first click or selection, which sends one analytics event and clears
     * it.
     */
    boolean firstUse      = true;
    boolean freeFlag      = false;
    CollageLayoutView freeCanvas;
    public CollageLayout      freeView;
    private int     selectedFrame;
    /**
     * Restored from isNeedSaveFreeData. It is true only when saveState found one sticker per
     * image, so freeData holds real values and not zeros.
     */
    boolean hasFreeData   = false;
    ImageView       firstOption;
    /**
     * Set by restoreState when no template values were saved.
     */
    boolean pendingLoad   = false;
    /**
     * Set when the action button starts a new pick. The next mode switch then skips its fade-out
     * and clears it; showPanel clears it too.
     */
    boolean busy = false;

    String lastEvent = "";
    int     imageCount;
    int     pageCount;
    ImageView       secondOption;
    private ToolbarClickListener optionListener;
    /**
     * When non-null, setSelectedView prefers it over the tapped item. It is cleared whenever a
     * selection is replaced.
     */
    private CollageGView         selectedItem     = null;
    View    prevButton;
    View    nextButton;
    /**
     * Full-size render made by saveCollage in the template and sticker modes; it is recycled and
     * nulled once compressed.
     */
    private Bitmap               outputBitmap;
    View    tipPanel;
    public CollageTemplateLayout templateView;
    private View    actionButton;
    ImageButton    tabTemplate;
    ImageButton    tabStitch;
    ImageButton    tabFree;
    public FrameLayout        templatePanel;
    private FrameLayout activityRoot;
    /**
     * A fresh file name in App.albumPath on each save.
     */
    private String outputPath;
    /**
     * Reused for the arrow; setSelectedView rewrites its margins on each selection.
     */
    FrameLayout.LayoutParams  arrowParams;
    View              editPanel;
    private CollageLayouts  layoutFactory;
    ImageView       thirdOption;
    /**
     * Six floats per sticker, as written by saveState, applied by restoreFreeState.
     */
    float[] freeData;
    /**
     * Background index per mode. Slot AUTO_FREE serves both the template mode and the freeView
     * mode, and slot AUTO_CORE_FREE serves the sticker mode. Slot 0 is never written in this
     * class.
     */
    int[]    savedBgIds;
    /**
     * Page last shown in modes 0 and 1, or -1 until navigateToPage records one. These are saved as
     * telmplate_style and free_style.
     */
    int[]    styleIds;
    FrameLayout.LayoutParams  topParams;
    private Context appContext;
    CollageActivity activity;
    Animation showAnimation;
    Animation        hideAnimation;
    /**
     * Three floats per template cell: x translation, y translation and scale. It is null when
     * saveState could not match cells to images.
     */
    float[] templateData;
    ImageView        topArrowView;
    public int defaultProvokeCell = -1;
    public int selectedPage    = -1;
    public int selectedStyle   = -1;

    /**
     * Cleared whenever the bottom tabs and the title are shown again.
     */
    public boolean suppressAnimation = false;
    /**
     * Set whenever a new image set is picked or restored.
     */
    public boolean              needsRefresh     = false;
    /**
     * Cell that shows the selection border and tip panel, or null when nothing is selected.
     * replaceImage writes into bitmaps at its index.
     */
    public GView selectedView;

    public CollageView(Context context) {
        super(context);
        this.appContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Assigned first, so anything reached during the rest of setup can find this view through
        // instance.
        instance = this;
        layoutFactory = CollageLayouts.getInstance();
        // The context must be a CollageActivity; otherwise this cast throws ClassCastException.
        // The header, bottom holder, preview container and tool button used below all come from
        // the activity.
        activity = (CollageActivity) context;

        showAnimation = AnimationUtils.loadAnimation(context,
                R.anim.alpha_gradual_show);
        showAnimation
                .setDuration(300L);
        // Only the show animation gets a fixed listener. The hide animation's listener is replaced
        // at each mode switch in setCollageType or setFreeMode.
        showAnimation.setAnimationListener(new PanelAnimEndListener(this));

        hideAnimation = AnimationUtils.loadAnimation(context,
                R.anim.alpha_gradual_hide);
        hideAnimation
                .setDuration(300L);

        activity.resetHeaderImage();
        activity.titleContainer.addView(activity.headerView);
        // create views
        LayoutInflater inflater = LayoutInflater.from(context);
        // bottom buttons
        this.bottomPanel = inflater.inflate(R.layout.collage_bottom_tabs,
                null);
        // The tabs live in the activity's bottom holder, outside this view, so they stay in place
        // while the panels here fade.
        activity.bottomHolder.addView(this.bottomPanel);
        // register listeners
        CollageTabListener tabListener = new CollageTabListener(this,
                (byte) 0);
        this.tabTemplate = (ImageButton) this.bottomPanel
                .findViewById(R.id.tab_tel);

        this.tabTemplate
                .setOnClickListener(tabListener);
        
        this.tabStitch = (ImageButton) this.bottomPanel
                .findViewById(R.id.tab_stitch);

        this.tabStitch
                .setOnClickListener(tabListener);
        this.tabFree = (ImageButton) this.bottomPanel.findViewById(R.id.tab_free);

        this.tabFree
                .setOnClickListener(tabListener);
        // template layer
        this.editPanel = inflater.inflate(R.layout.collage_edit_panel,
                null);

        // -1 is MATCH_PARENT. The edit panel fills this view but stays invisible until showPanel
        // reveals it once images are loaded.
        addView(this.editPanel, new FrameLayout.LayoutParams(
                -1, -1));
        this.editPanel.setVisibility(View.INVISIBLE);
        this.templatePanel = (FrameLayout) this.editPanel
                .findViewById(R.id.content_layer);

        // create collage layout
        this.templateView = new CollageTemplateLayout(context);
        this.templateView.setListener(this);
        this.templatePanel.addView(this.templateView);
        // free mode layer
        this.freeCanvas = new CollageLayoutView(context);
        this.freeCanvas.controller = this;
        this.templatePanel.addView(this.freeCanvas);
        this.freeCanvas.setVisibility(View.INVISIBLE);
        // Wrapper with 10 px of padding on each side around canvasLayout.
        FrameLayout layout = new FrameLayout(getContext());
        layout.setPadding(10, 10, 10, 10);
        this.canvasLayout = new RelativeLayout(getContext());
        layout.addView(this.canvasLayout, new FrameLayout.LayoutParams(
                -1, -1));
        addView(layout, new FrameLayout.LayoutParams(-1, -1));
        // register listeners
        this.prevButton = this.editPanel.findViewById(R.id.prev_button);
        this.prevButton.setOnClickListener(this);
        this.nextButton = this.editPanel.findViewById(R.id.next_button);
        this.nextButton.setOnClickListener(this);
        // The tool button belongs to the activity's toolbar, but its clicks come back to onClick
        // as actionButton.
        this.actionButton = activity.getToolButton();
        this.actionButton.setOnClickListener(this);
        this.backgroundButton = ((ImageButton) this.bottomPanel
                .findViewById(R.id.background_button));
        this.backgroundButton.setOnClickListener(this);

        this.prevButton.setVisibility(View.INVISIBLE);
        this.nextButton.setVisibility(View.INVISIBLE);
        this.backgroundSelect = new BackgroundSelectView(getContext());
        this.backgroundSelect.setListener(new IndexSelectListener(this,
                (byte) 0));

        // Added last, so freeView lies above the edit panel in this FrameLayout. It stays
        // invisible until the AUTO_FREE mode is shown.
        this.freeView = new CollageLayout(context);
        this.freeView.setCallback(this);
        this.freeView.setVisibility(View.INVISIBLE);
        addView(this.freeView);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0F, 1.2F, 1.0F,
                1.2F, 1, 0.5F, 1, 0.5F);
        scaleAnim.setDuration(0);
        scaleAnim.setFillAfter(true);
        // The template tab starts selected, which matches the default collageType of 0.
        tabTemplate.setSelected(true);

        // The arrow and tip panel go into the activity's preview container, not this view, so
        // their margins are measured in that container.
        this.activityRoot = activity.previewContainer;
        optionListener = new ToolbarClickListener(this, (byte) 0);
        topArrowView = new ImageView(context);
        topArrowView.setImageResource(R.drawable.btn_image_top_yellow);
        arrowParams = new FrameLayout.LayoutParams(-2, -2);
        arrowParams.gravity = Gravity.TOP;
        activityRoot.addView(this.topArrowView, arrowParams);
        tipPanel = inflater.inflate(R.layout.collage_tip_panel, null);
        topParams = new FrameLayout.LayoutParams(-2, -2);
        topParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The arrow is not laid out yet at this point, so this margin is only a start;
        // setSelectedView sets the real one below the chosen cell.
        topParams.topMargin = (topArrowView.getTop() + topArrowView
                .getHeight());
        activityRoot.addView(tipPanel, topParams);
        firstOption = (ImageView) tipPanel
                .findViewById(R.id.collage_rotate);
        secondOption = (ImageView) tipPanel
                .findViewById(R.id.collage_zoom);
        thirdOption = (ImageView) tipPanel
                .findViewById(R.id.collage_delete);
        // All three tip icons share optionListener.
        firstOption.setOnClickListener(optionListener);
        secondOption.setOnClickListener(optionListener);
        thirdOption.setOnClickListener(optionListener);
        firstOption.setClickable(true);
        secondOption.setClickable(true);
        thirdOption.setClickable(true);
        topArrowView.setVisibility(View.INVISIBLE);
        tipPanel.setVisibility(View.INVISIBLE);
        // init default background
        this.savedBgIds = new int[3];
        this.styleIds = new int[2];
        // -1 marks a mode whose page has not been chosen yet.
        for (int i = 0; i < 2; i++) {
            this.styleIds[i] = -1;
        }
        // With no saved Bundle the picker opens at once; a restored start skips it here.
        if (activity.getSavedState() == null) {
            activity.launchMultiAlbumPick();
        }
    }
    
    public void onClick(View view)
    {
      // Always true. It serves as the true value for the lock, busy and the button state below.
      boolean osSave=true;
      // Prev and next mark the picture unsaved, lock the activity, drop the selection border, then
      // step one page; navigateToPage wraps at both ends.
      if (view == this.prevButton)
      {
        App.pictureInfo.setIsSaved(false);
        activity.setLocked(osSave);
        hideSelectionFrame();
        navigateToPage(-1 + this.currentPage);
      }
      else if (view == this.nextButton)
      {
        App.pictureInfo.setIsSaved(false);
        activity.setLocked(osSave);
        hideSelectionFrame();
        navigateToPage(1 + this.currentPage);
      }
      else if (view == this.backgroundButton)
      {
        // The button is a toggle. When unselected it opens the background panel set up for the
        // current mode; when selected it closes the panel. Its selected state is flipped
        // afterwards.
        if (!this.backgroundButton.isSelected())
        {
          hideSelectionFrame();
          // The sticker mode gets its own background set, and the other modes share the frame set.
          this.backgroundSelect.switchPanel(this.collageType==AUTO_CORE_FREE);
          this.backgroundSelect.resetIndicator();
          this.backgroundSelect.setPendingScrollType(this.collageType);
          activity.changeBottomView(this.backgroundSelect);
        }
        else
        {
          activity.hideBottomView();
        }
        ImageButton button = this.backgroundButton;
        boolean selected = false;
        // Reads the state before it changes, so the button ends up the opposite of what it was.
        if (!this.backgroundButton.isSelected())
          selected = osSave;
        button.setSelected(selected);
      }
      else if (view == this.actionButton)
      {
        // The panel is hidden by a runnable 100 ms later. busy makes the next mode switch skip its
        // own fade, then the picker opens.
        activity.getUiHandler().postDelayed(new HidePanelRunnable(this), 100L);
        this.busy = osSave;
        activity.launchMultiAlbumPick();
      }
      else if ((view == this.confirmView) || (view == this.cancelView))
      {
        this.suppressAnimation = false;
        activity.showBottom(this.bottomPanel);
        activity.showTitle(activity.headerView);
        // Confirm reloads defaultFrame. Cancel does not load a bitmap; it only keeps bgSelection
        // as the saved background of the mode.
        if (view == this.confirmView)
        {
          loadFrame(this.defaultFrame);
        }
        else
        {
          App.pictureInfo.setIsSaved(false);
          // Same slot mapping as loadFrame: mode AUTO_CORE_FREE owns slot 1, and modes 0 and 2
          // share slot AUTO_FREE.
          if (this.collageType == AUTO_CORE_FREE)
            this.savedBgIds[AUTO_CORE_FREE] = this.bgSelection;
          if ((this.collageType == AUTO_CORE_TEL) || (this.collageType == AUTO_FREE))
            this.savedBgIds[AUTO_FREE] = this.bgSelection;
        }
      }
      // Sent once per view, on the first click of any kind.
      if (this.firstUse)
      {
        this.lastEvent = "telmplate";
        MobclickAgent.onEvent(getContext(), "collage_funtion_count", "telmplate");
        this.lastEvent = "";
        this.firstUse=false;
      }
    }

    public final void restoreSelection() {
        // Same steps as the confirm branch of onClick, for callers that have no view to pass.
        suppressAnimation = false;
        activity.showBottom(bottomPanel);
        activity.showTitle(activity.headerView);
        loadFrame(defaultFrame);
    }
    
    
    void navigateToPage(int page)   {
        // Wraps in both directions. With pageCount 4, page -1 becomes 3 and page 4 becomes 0.
        if (page < 0) {
            page = pageCount - 1;
        } else if (page >= pageCount) {
            page = 0;
        }
        currentPage = page;
        activity.selectTab(page);
        // styleIds has slots only for modes 0 and 1, so AUTO_FREE is left out to keep the index in
        // range.
        if (collageType != AUTO_FREE) {
            styleIds[collageType] = page;
        }
        // The template mode marks each current cell as needing layout before new cells replace
        // them; the sticker mode takes its cells from getAltLayouts. Both need bitmapCanvas set
        // and layouts for imageCount.
        if (collageType != AUTO_CORE_FREE) {
            for (CollageGView v : templateView.getCells()) {
                v.markLayoutPending();
            }
            bitmapCanvas.setCells(layoutFactory.getLayouts(imageCount, page));
        } else {
            bitmapCanvas.setCells(layoutFactory.getAltLayouts(imageCount, page));
        }
    }

    final void loadFrame(int index) {
        // index picks the asset. The sticker mode reads collage/FreeBg/<index>.jpg, and the other
        // modes read collage/TemplateFrame/<index>, with .jpg for 6 and 7 and .png otherwise;
        // index 3 gives collage/TemplateFrame/3.png.
        selectedFrame = index;
        Bitmap borderBitmap;
        if (collageType == AUTO_CORE_FREE) {
            borderBitmap = ImageUtil.loadBitmapFromAssets(new StringBuilder("collage/FreeBg/").append(index).append(".jpg").toString());
        } else {
            borderBitmap = ImageUtil.loadBitmapFromAssets(new StringBuilder("collage/TemplateFrame/").append(index).append(index == 6 || index == 7 ? ".jpg" : ".png").toString());
        }
        // A selected tabFree means the AUTO_FREE mode, so the bitmap becomes freeView's stitch
        // pattern and not the canvas background.
        if (tabFree.isSelected()) {
            freeView.setStitchPattern(borderBitmap,index);
            savedBgIds[AUTO_FREE] = index;
        } else {
            bitmapCanvas.showBitmap(borderBitmap);
            if (collageType == AUTO_CORE_FREE) {
                savedBgIds[AUTO_CORE_FREE] = index;
            }
            if (collageType == AUTO_CORE_TEL) {
                savedBgIds[AUTO_FREE] = index;
            }
        }
        // The highlight in the background panel follows the slot of the current mode, read after
        // the slot is written above.
        backgroundSelect.setSelectedIndex(collageType == AUTO_CORE_FREE ? savedBgIds[AUTO_CORE_FREE] 
        : savedBgIds[AUTO_FREE]);
        backgroundSelect.setPanelIndex(collageType);
        // saveCollage renders at this width, so it must follow the background that is on screen.
        bitmapWidth = borderBitmap.getWidth();
        App.pictureInfo.setIsSaved(false);
    }

    final void restoreBitmaps() {
        // Hands the shared bitmaps array to whichever canvas the current tab uses.
        if (tabFree.isSelected()) {
            freeView.setBitmaps(bitmaps);
        } else {
            bitmapCanvas.setBitmaps(bitmaps);
        }
    }

    public final void hideSelectionFrame() {
        tipPanel.setVisibility(View.INVISIBLE);
        topArrowView.setVisibility(View.INVISIBLE);
        if (selectedView != null) {
            // The border is switched off and redrawn before the reference is dropped; otherwise
            // the old cell would keep drawing it.
            selectedView.setShowBorder(false);
            selectedView.invalidate();
            selectedView = null;
        }
    }

    final void setCollageType(View tab) {
        // The panel to hide comes from the old mode, before collageType is overwritten; swapping
        // these two lines would hide the new mode's panel instead.
        View targetView = collageType == AUTO_FREE ? freeView : editPanel;
        // Any tab other than tabTemplate maps to AUTO_CORE_FREE.
        collageType = tab == tabTemplate ? AUTO_CORE_TEL : AUTO_CORE_FREE;
        // When the action button has set busy, the fade-out is skipped. busy is cleared either
        // way.
        if (!busy) {
            targetView.setVisibility(View.INVISIBLE);
            targetView.startAnimation(hideAnimation);
            // The listener of the shared hideAnimation is replaced at each switch.
            hideAnimation.setAnimationListener(new PanelNextAnimListener(this));
        }
        busy = false;
        // The new mode's panel is shown by a runnable posted on App.handler after delayMs.
        App.handler.postDelayed(new ShowModeRunnable(this), delayMs);
    }

    final void setFreeMode() {
        // Same steps as setCollageType, but editPanel is always the panel hidden, whatever the
        // previous mode was, and its own listener and runnable are used.
        collageType = AUTO_FREE;
        if (!busy) {
            editPanel.setVisibility(View.INVISIBLE);
            editPanel.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new PanelReadyAnimListener(this));
        }
        busy = false;
        App.handler.postDelayed(new ShowPanelRunnable(this), delayMs);
    }
    
    protected void dispatchDraw(Canvas canvas){
        // Any exception thrown while drawing the children is dropped and the rest of the frame is
        // skipped, so the frame is left partly drawn instead of the exception propagating.
        try {
        	super.dispatchDraw(canvas);
        } catch (Exception e) {
            return;
        }
    	
      }

    
    public final void setSelectedView(GView item, boolean forceShow)  { 
      if (this.firstUse)    {
          this.lastEvent = "telmplate";
          MobclickAgent.onEvent(getContext(), "collage_funtion_count", "telmplate");
          this.lastEvent = "";
          this.firstUse=false;
      }
      // With forceShow false, the call only clears the current selection.
      if (forceShow)  {
          // The old border is cleared first. When selectedItem is set, it takes the place of both
          // the old and the new view.
          if (this.selectedView != null)    {
            if (selectedItem != null)   {
              selectedItem.setShowBorder(false);
            } else    {
              this.selectedView.setShowBorder(false);
            }
            this.selectedView.invalidate();
            this.selectedView = null;
            selectedItem = null;
          }
          if (selectedItem != null) {
            this.selectedView=selectedItem;
          } else    {
            this.selectedView=item;
          }
          this.selectedView.setShowBorder(true);
          this.selectedView.invalidate();
          topArrowView.setVisibility(View.VISIBLE);
          tipPanel.setVisibility(View.VISIBLE);
          // The tip panel sits directly below the item's bottom edge.
          int tipTopMargin=item.getTop() + item.getHeight();
          topParams.topMargin=tipTopMargin;
          tipPanel.setLayoutParams(topParams);
          tipPanel.invalidate();
          // The arrow is centred on the item, then clamped to the tip panel's horizontal span.
          // With the item at left 100 and width 200 and an arrow 40 wide, startX is 180; a tip
          // panel at left 20 and width 300 spans 20..320, so leftMargin stays 180.
          int startX=item.getLeft()+item.getWidth()/2-topArrowView.getWidth()/2;
          if (startX < tipPanel.getLeft())
          {
            startX=tipPanel.getLeft();
          }
          int endX=startX;
          if (startX > tipPanel.getLeft() + tipPanel.getWidth())
          {
            endX=tipPanel.getLeft() + tipPanel.getWidth();
          }
          // Uses the same top margin as the tip panel, below the item.
          int arrowTopMargin=item.getTop() + item.getHeight();
          arrowParams.topMargin=arrowTopMargin;
          arrowParams.leftMargin=endX;
          topArrowView.setLayoutParams(arrowParams);
          topArrowView.invalidate();
      } else    {
          hideSelectionFrame();
      }
    }
    
    public final void saveCollage(AsyncTask<Void, Integer, Boolean> task) {
      // Each call writes a new file name in the album folder.
      outputPath = new StringBuilder(String.valueOf(App.albumPath)).append(File.separator).append(PictureFileHelper.generateFileName("jpg")).toString();
      // AUTO_FREE composes in native code. Each bitmap becomes a native image handle, in the
      // user's order when freeView.settled is set and in picked order otherwise; an order of
      // {2,0,1} puts the third bitmap first.
      if (collageType == AUTO_FREE) {
          int[] iplList = new int[imageCount];
          int i;
          for (i = 0; i < imageCount; i++) {
              if (freeView.settled) {
                  iplList[i] = Utils.createIplImageByNavImage(NavImage.createNavImage(bitmaps[freeView.order[i]]));
              } else {
                  iplList[i] = Utils.createIplImageByNavImage(NavImage.createNavImage(bitmaps[i]));
              }
          }
          // On cancel, each handle created is released and nothing is written.
          if (task.isCancelled()) {
              for (i = 0; i < imageCount; i++) {
                  if (iplList[i] != 0) {
                      Utils.releaseIplImage(iplList[i]);
                  }
              }
          } else  {
              // The mosaic uses the saved background index and bitmapWidth. The inputs are
              // released right away, and the result is saved only if the task is still not
              // cancelled; a failed write throws.
              int outputIpl = Utils.collageMosaic(savedBgIds[AUTO_FREE], iplList, bitmapWidth);
              for (i = 0; i < imageCount; i++) {
                  Utils.releaseIplImage(iplList[i]);
              }
              if (!task.isCancelled()) {
                  boolean written = Utils.saveIplImage(outputIpl, outputPath);
                  Utils.releaseIplImage(outputIpl);
                  if (!written) {
                      throw new IllegalStateException("Saving collage failed: " + outputPath);
                  }
              }
          }
      } else {
          // The other modes redraw at output scale, and ratio maps on-screen canvas pixels to
          // output pixels. With bitmapWidth 1080 and a 540x720 canvas, ratio is 2 and the output
          // is 1080x1440.
          float ratio = ((float) bitmapWidth) / ((float) bitmapCanvas.getWidth());
          int outputHeight = (int) (((float) bitmapCanvas.getHeight()) * ratio);
          outputBitmap = Bitmap.createBitmap(bitmapWidth, outputHeight, Config.ARGB_8888);
          Canvas canvas = new Canvas(outputBitmap);
          int j;
          // Sticker mode: the background is stretched to fill the output, each axis scaled on its
          // own.
          if (collageType == AUTO_CORE_FREE) {
              Paint paint = new Paint();
              paint.setAntiAlias(true);
              paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
              float stickerRatio = ((float) bitmapWidth) / ((float) freeCanvas.currentBitmap.getWidth());
              float verticalRatio = ((float) outputHeight) / ((float) freeCanvas.currentBitmap.getHeight());
              Matrix bgMatrix = new Matrix();
              bgMatrix.postScale(stickerRatio, verticalRatio);
              canvas.drawBitmap(freeCanvas.currentBitmap, bgMatrix, null);
              float[] cornerCoords;
              LinkedList<PhotoSticker> itemList = freeCanvas.getItemList();
              // White (-1 as ARGB), 8 px stroke, for the border drawn around each sticker.
              Paint borderPaint2 = new Paint();
              borderPaint2.setAntiAlias(true);
              borderPaint2.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
              borderPaint2.setColor(-1);
              borderPaint2.setStyle(Paint.Style.STROKE);
              borderPaint2.setStrokeWidth(8.0f);
              // Stickers are drawn in list order, so later ones land on top.
              for (j = 0; j < itemList.size(); j++) {
                  float zoom = itemList.get(j).getScale();
                  float rotate = itemList.get(j).getRotation();
                  float[] position = itemList.get(j).getPosition();
                  Bitmap selectedMosaic = itemList.get(j).getBitmap();
                  Matrix scaleMatrix = new Matrix();
                  // Sized by the sticker's own zoom times the screen-to-output ratio.
                  scaleMatrix.postScale(zoom * ratio, zoom * ratio);
                  Bitmap Mosaic = Bitmap.createBitmap(
                          selectedMosaic, 0, 0, selectedMosaic.getWidth(),
                          selectedMosaic.getHeight(), scaleMatrix, true);
                  // The sticker is copied into a bitmap 2 px larger at offset 1, then a white
                  // border is stroked 3 px inside the edges; the position below moves back 1 px to
                  // make up for the offset.
                  Bitmap shadowMosaic = Bitmap.createBitmap(
                        Mosaic.getWidth() + 2, Mosaic.getHeight() + 2,
                        Config.ARGB_8888);
                  Canvas shadowAcanvas = new Canvas(shadowMosaic);
                  shadowAcanvas.drawBitmap(Mosaic, 1, 1, null);
                  shadowAcanvas.drawRect(3.0f, 3.0f, (float) (shadowMosaic.getWidth() - 3),
                        (float) (shadowMosaic.getHeight() - 3), borderPaint2);
                  float pos_x = (position[0] * ratio) - 1.0f;
                  float pos_y = (position[1] * ratio) - 1.0f;
                  Matrix matrix = new Matrix();
                  // Rotates about the centre of the scaled sticker, then moves it to its scaled
                  // position.
                  matrix.postRotate(rotate, ((float) Mosaic.getWidth()) / 2.0f, ((float) Mosaic.getHeight()) / 2.0f);
                  matrix.postTranslate(pos_x, pos_y);
                  // Half sizes; the division is done in integers before the cast.
                  float width = ((float) (Mosaic.getWidth() / 2));
                  float height = ((float) (Mosaic.getHeight() / 2));
                  //原点到坐上角和右下角夹角度数（始终为0-180度）
                  float angle2LeftStart = (float) (180.0d - Math.atan(height / width) * 180.0d / 3.141592502593994d);
                  float angle2LeftEnd = (float) (Math.atan(height / width) * 180.0d / 3.141592502593994d);
                  float start = angle2LeftStart - rotate;
                  float end = angle2LeftEnd - rotate;
                  // length is the centre-to-corner distance of the rectangle inset by 2 px. With
                  // 100x100 halves and no rotation, atan gives 45°, start is 135 and end is 45,
                  // and length is about 138.6. The four points land 98 px from the centre on each
                  // axis: upper-left, upper-right, lower-right, lower-left.
                  float length = FloatMath.sqrt(((width - 2.0f) * (width - 2.0f)) + ((height - 2.0f) * (height - 2.0f)));
                  cornerCoords = new float[8];
                  cornerCoords[0] = (pos_x + width) + (length * FloatMath.cos((-start * 3.1415925f) / 180.0f));
                  cornerCoords[1] = (pos_y + height) + (length * FloatMath.sin((-start * 3.1415925f) / 180.0f));
                  cornerCoords[2] = (pos_x + width) + (length * FloatMath.cos((-end * 3.1415925f) / 180.0f));
                  cornerCoords[3] = (pos_y + height) + (length * FloatMath.sin((-end * 3.1415925f) / 180.0f));
                  cornerCoords[6] = (pos_x + width) - (length * FloatMath.cos((-end * 3.1415925f) / 180.0f));
                  cornerCoords[7] = (pos_y + height) - (length * FloatMath.sin((-end * 3.1415925f) / 180.0f));
                  cornerCoords[4] = (pos_x + width) - (length * FloatMath.cos((-start * 3.1415925f) / 180.0f));
                  cornerCoords[5] = (pos_y + height) - (length * FloatMath.sin(((-start * 3.1415925f) / 180.0f)));
                  // The shape through the four corners is drawn before the sticker, so the sticker
                  // covers the part inside it.
                  canvas.drawPath(DrawingUtil.createBoundingPath(cornerCoords), DrawingUtil.createPaint());
                  canvas.drawBitmap(shadowMosaic, matrix, paint);
                  // The scaled copies are freed on each pass to bound memory; the sticker's own
                  // bitmap is kept.
                  Mosaic.recycle();
                  shadowMosaic.recycle();
              }
          } else {
              // Template mode: the frame is stretched to the output size.
              float widthRatio = ((float) bitmapWidth) / ((float) templateView.currentBitmap.getWidth());
              float heightRatio = ((float) outputHeight) / ((float) templateView.currentBitmap.getHeight());
              Matrix frameMatrix = new Matrix();
              frameMatrix.postScale(widthRatio, heightRatio);
              canvas.drawBitmap(templateView.currentBitmap, frameMatrix, null);
              CollageGView[] collageGViews = templateView.getCells();
              for (j = 0; j < collageGViews.length; j++) {
                  Matrix scaleMatrix = new Matrix();
                  float[] userMatrixValues = new float[9];
                  // Entries 0, 2 and 5 of the user matrix are x scale, x translation and y
                  // translation. The x scale is used for both axes.
                  collageGViews[j].getUserMatrix().getValues(userMatrixValues);
                  Bitmap srcBitmap = collageGViews[j].getBitmap();
                  scaleMatrix.postScale(ratio * userMatrixValues[0], ratio * userMatrixValues[0]);
                  Bitmap scaledBitmap = Bitmap.createBitmap(
                          srcBitmap, 0, 0, srcBitmap.getWidth(),
                          srcBitmap.getHeight(), scaleMatrix, true);
                  // The crop origin is the negated translation in output pixels, rounded, then
                  // clamped into the scaled bitmap.
                  int cutStartX = (int) (((-userMatrixValues[2]) * ratio) + 0.5f);
                  int cutStartY = (int) (((-userMatrixValues[5]) * ratio) + 0.5f);
                  if (cutStartX < 0) {
                      cutStartX = 0;
                  }
                  if (cutStartX > scaledBitmap.getWidth()) {
                      cutStartX = scaledBitmap.getWidth();
                  }
                  if (cutStartY < 0) {
                      cutStartY = 0;
                  }
                  if (cutStartY > scaledBitmap.getHeight()) {
                      cutStartY = scaledBitmap.getHeight();
                  }
                  // The crop size is the cell size in output pixels, clamped to the scaled bitmap.
                  // The origin is then pulled back so the crop fits: with width 800, origin 400
                  // and cut 600, the end of 1000 overflows, so the origin becomes 200.
                  int cutWidth =  (int) ((((float) collageGViews[j].getWidth()) * ratio)+ 0.5f);
                  int cutHeight =  (int) ((((float) collageGViews[j].getHeight()) * ratio) + 0.5f);
                  if (cutWidth > scaledBitmap.getWidth()) {
                      cutWidth = scaledBitmap.getWidth();
                  }
                  if (cutWidth < 0) {
                      cutWidth = 0;
                  }
                  if (cutHeight > scaledBitmap.getHeight()) {
                      cutHeight = scaledBitmap.getHeight();
                  }
                  if (cutHeight < 0) {
                      cutHeight = 0;
                  }
                  if (cutStartX + cutWidth > scaledBitmap.getWidth()) {
                      cutStartX = scaledBitmap.getWidth() - cutWidth;
                  }
                  if (cutStartY + cutHeight > scaledBitmap.getHeight()) {
                      cutStartY = scaledBitmap.getHeight() - cutHeight;
                  }
                  Bitmap cutBitmap = Bitmap.createBitmap(scaledBitmap, cutStartX, cutStartY, cutWidth, cutHeight);
                  scaledBitmap.recycle();
                  // Placed at the cell's margins in its layout, scaled by ratio.
                  RelativeLayout.LayoutParams cutParams = (RelativeLayout.LayoutParams) collageGViews[j].getLayoutParams();
                  Matrix drawMatrix = new Matrix();
                  drawMatrix.postTranslate(((float) cutParams.leftMargin) * ratio, ((float) cutParams.topMargin) * ratio);
                  canvas.drawBitmap(cutBitmap, drawMatrix, null);
                  cutBitmap.recycle();
              }
          }
          try {
              // JPEG at quality 80. Any failure, including compress returning false, deletes the
              // file and is rethrown as IllegalStateException with its cause.
              FileOutputStream out = new FileOutputStream(new File(outputPath));
              boolean written = outputBitmap.compress(CompressFormat.JPEG, 80, out);
              out.close();
              outputBitmap.recycle();
              outputBitmap = null;
              if (!written) {
                  throw new IOException("not written");
              }
          } catch (Exception e) {
              new File(outputPath).delete();
              throw new IllegalStateException("Saving collage failed: " + outputPath, e);
          }
      }
      // The gallery record and share paths are written only when the task was not cancelled. A
      // failed write above throws, so SaveImageTask reports the save as failed.
      if (!task.isCancelled()) {
          // Gallery record with the current time and no device name or location.
          CollectionPicture picture = new CollectionPicture();
          picture.setPath(outputPath);
          picture.setAddTimestamp(System.currentTimeMillis());
          picture.setDevice("");
          picture.setLatitude(0.0d);
          picture.setLogitude(0.0d);
          PictureQuery.insert(getContext(), picture);
          String imgPath = outputPath;
          // pictureInfo gets the full file's path before the share copy is chosen.
          App.pictureInfo.setPath(imgPath);
          // The saved file is reloaded in native code to read its real pixel size.
          int ipl = Utils.createIplImageByPath(imgPath);
          int pixelWidth = Utils.getIplImageWidth(ipl);
          int pixelHeight = Utils.getIplImageHeight(ipl);
          int MAX_PIXELS = SettingPrefs.getSharePixel();
          // Above the share pixel limit, a resized copy goes to the temp folder, keeping the
          // aspect ratio with about the limit in pixels. 4000x3000 with a limit of 1,000,000 gives
          // height sqrt(750000) ≈ 866 and width sqrt(1333333) ≈ 1154.
          if (pixelWidth * pixelHeight > MAX_PIXELS) {
              imgPath = new StringBuilder(String.valueOf(App.tempDirStr))
                      .append(File.separator).append("collage_share.jpg").toString();
              int picHeight;
              int picWidth;
              picHeight = (int) Math.sqrt((long) (MAX_PIXELS * (((float) pixelHeight) / ((float) pixelWidth))));
              picWidth = (int) (Math.sqrt((long) (((float) pixelWidth / pixelHeight) * MAX_PIXELS)));
              LogUtil.debug(logTag, "Building thumbnail Image>>>>>>>>>>:"+ imgPath);
              LogUtil.debug(logTag, "Share picWidth:" + picWidth
                      + ",picHeight:" + picHeight);
              int resizedIpl = Utils.resizeIplImage(ipl, picWidth, picHeight, -1);
              LogUtil.debug(logTag,
                      "Completed Scale image....Begin save image to:" + imgPath);
              Utils.saveIplImage(resizedIpl, imgPath);
              Utils.releaseIplImage(resizedIpl);
              LogUtil.debug(logTag, "Building thumbnail Image<<<<<<<<<<:"
                      + imgPath);
          }
          // The share path is the resized copy when one was made, or else the saved file.
          Utils.releaseIplImage(ipl);
          App.pictureInfo.setSharePath(imgPath);
      }
    }

    public final void createShareThumbnail() {
        Bitmap displayBitmap;
        // Modes 0 and 1 draw bitmapCanvas at its on-screen size. The selection marks are cleared
        // first so no highlight shows in the thumbnail.
        if (collageType != AUTO_FREE) {
            if (collageType == AUTO_CORE_FREE) {
                LinkedList<PhotoSticker> itemList = freeCanvas.getItemList();
                for (int i = 0; i < itemList.size(); i++) {
                    // PhotoSticker.selected is static; setting it to null clears the sticker
                    // highlight.
                    itemList.get(i);
                    PhotoSticker.selected = null;
                }
            } else {
                hideSelectionFrame();
            }
            displayBitmap = Bitmap.createBitmap(
                    bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), Config.ARGB_8888);
            bitmapCanvas.draw(new Canvas(displayBitmap));
        } else {
            // The scale makes the whole freeView content fit the screen in both directions. A cell
            // width of 1075 (1080 with the 5 px added) on a 540 px screen gives 0.5; a height of
            // 3000 on 960 gives 0.32, so minRate is 0.32.
            float minRate = Math.min(((float) App.screenWidth) / ((float)(freeView.getCellWidth() + 5)), ((float) App.screenHeight) / ((float) freeView.getCellHeight()));
            try {
                // The content is rendered at full size, then scaled. If the full bitmap runs out
                // of memory, the catch draws straight into a smaller bitmap through a scaling
                // canvas matrix.
                Bitmap drawBitmap = Bitmap.createBitmap(freeView.getCellWidth() + 5, freeView.getCellHeight(), Config.ARGB_8888);
                freeView.getScrollView().draw(new Canvas(drawBitmap));
                Matrix matrix = new Matrix();
                matrix.postScale(minRate, minRate);
                displayBitmap = Bitmap.createBitmap(drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight(), matrix, true);
                drawBitmap.recycle();
            } catch (OutOfMemoryError e) {
                displayBitmap = Bitmap.createBitmap((int) (((float) freeView.getCellWidth()) * minRate), (int) (((float) freeView.getCellHeight()) * minRate), Config.ARGB_8888);
                Canvas canvas = new Canvas(displayBitmap);
                Matrix matrix = new Matrix();
                matrix.postScale(minRate, minRate);
                canvas.setMatrix(matrix);
                freeView.getScrollView().draw(canvas);
            }
        }
        App.pictureInfo.setShareTumbnail(displayBitmap);
    }

    public final void updateOutputSize() {
        // Reports the on-screen size of the active canvas, not the pixel size of the saved file.
        if (collageType != AUTO_FREE) {
            App.pictureInfo.setWidth(bitmapCanvas.getWidth());
            App.pictureInfo.setHeight(bitmapCanvas.getHeight());
            return;
        }
        App.pictureInfo.setWidth(freeView.getCellWidth());
        App.pictureInfo.setHeight(freeView.getCellHeight());
    }

    public final void replaceImage(ArrayList<Uri> uris)   {
      // File URIs are read from their path, as in CollageActivity.loadBitmaps.
      String path = "file".equals(((Uri)uris.get(0)).getScheme()) ? ((Uri)uris.get(0)).getPath() : ((Uri)uris.get(0)).toString();
      // Only the first URI is used. It is loaded as a sample bounded by the display width and
      // content height, and its EXIF rotation is read from the same path.
      Bitmap originalBitmap = ImageUtil.loadThumbnailOnlySample(path, App.displayWidth, App.contentHeight);
      int rotation = CollageActivity.getExifRotation(path);
      Object resultBitmap;
      // If the image fits the display width, it is rotated only when needed and otherwise used as
      // loaded. A wider image is scaled to the display width and rotated in one pass; 2000 px on a
      // 1000 px display scales by 0.5.
      if (originalBitmap.getWidth() <= App.displayWidth)
      {
        if (rotation == 0)
        {
          resultBitmap = originalBitmap;
        }
        else
        {
          Object rotateMatrix = new Matrix();
          ((Matrix)rotateMatrix).postRotate(rotation, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2);
          Object rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), (Matrix)rotateMatrix, true);
          originalBitmap.recycle();
          resultBitmap = rotatedBitmap;
        }
      }
      else
      {
        float f = (float) App.displayWidth / originalBitmap.getWidth();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(f, f);
        scaleMatrix.postRotate(rotation, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2);
        resultBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), scaleMatrix, true);
        originalBitmap.recycle();
      }
      // The old bitmap at the selected cell's index is recycled and replaced, and the URI at that
      // index is updated so saveState stores the new picture.
      this.bitmaps[this.selectedView.getIndex()].recycle();
      this.bitmaps[this.selectedView.getIndex()] = ((Bitmap)resultBitmap);
      activity.getSelectedUris().set(this.selectedView.getIndex(), uris.get(0));
      if (this.selectedView != null)
      {
        // f is the factor that would make the bitmap fill the container. Above 2 it becomes the
        // cell's max zoom: a 1000x1000 container and a 400x300 bitmap give max(2.5, 3.33) = 3.33.
        float f = Math.max((float) templateView.container.getWidth() / ((Bitmap)resultBitmap).getWidth(), (float) templateView.container.getHeight() / ((Bitmap)resultBitmap).getHeight());
        if (f > 2.0F)
        {
          GView targetView = this.selectedView;
          targetView.setMaxScale(f);
        }
        this.selectedView.setImageBitmap((Bitmap)resultBitmap);
        this.selectedView.invalidate();
      }
    }

    public final void loadCollageImages(int imageCount) {
        
        // A new image set clears freeView.settled, so saveCollage stops using the old order.
        // bitmaps refers to the same array as CollageActivity.bitmaps.
        this.freeView.settled = false;
        this.needsRefresh = true;
        this.imageCount = imageCount;
        this.bitmaps = CollageActivity.bitmaps;
        // Even a delay of 0 runs the runnable after the current message finishes.
        activity.getUiHandler().postDelayed(new SelectPanelRunnable(this), 0L);
    }

    public final void showPanel() {
        // With images loaded, the mode's panel is shown and busy cleared. Without them, a dialog
        // is shown whose buttons run ExitDialogListener and RetryDialogListener.
        if (bitmaps != null) {
            switch (collageType) {
                case AUTO_FREE:
                    freeView.setVisibility(View.VISIBLE);
                    break;
                default:
                    editPanel.setVisibility(View.VISIBLE);
                    break;
            }
            busy = false;
            return;
        }
        ChoiceDialog choiceDialog = new ChoiceDialog(getContext());
        choiceDialog.setHeaderIcon(0);
        choiceDialog.setBackgroundColor(getResources().getColor(R.color.text_green));
        choiceDialog.setPositiveButton(R.drawable.collage_save_background, new ExitDialogListener(this));
        choiceDialog.setNegativeButton(R.drawable.top_share_background, new RetryDialogListener(this));
        choiceDialog.show();
    }

    public static void markUnsaved() {
        App.pictureInfo.setIsSaved(false);
    }

    public final Bundle saveState(Bundle savedState) {
      boolean flag = false;
      // These keys must match the ones restoreState reads back.
      savedState.putBoolean("normalFinish", this.activity.exitPending);
      savedState.putInt("collage_type", collageType);
      savedState.putInt("telmplate_style", this.styleIds[0]);
      savedState.putInt("free_style", this.styleIds[1]);
      savedState.putInt("tel_stitch_bg", this.savedBgIds[AUTO_FREE]);
      savedState.putInt("free_bg", this.savedBgIds[AUTO_CORE_FREE]);
      // Three floats are stored per template cell and six per sticker. restoreTemplateState reads
      // entries 0 and 1 as the translation and entry 2 as the scale.
      // A canvas not rebuilt since a re-pick holds another count of cells; its values are not
      // saved, and restore then leaves that mode as it builds it.
      float[] templateValues = this.templateView.getCells() != null && this.templateView.getCells().length == this.imageCount ? new float[this.imageCount * 3] : null;
      if (templateValues != null)
      {
        CollageGView[] templateCells = this.templateView.getCells();
        for (int i = 0; i < this.imageCount; i++)
        {
          float[] cellValues = templateCells[i].getMatrixValues();
          templateValues[(i * 3)] = cellValues[0];
          templateValues[(1 + i * 3)] = cellValues[1];
          templateValues[(2 + i * 3)] = cellValues[2];
        }
      }
      savedState.putFloatArray("tel_data", templateValues);
      // Always allocated, but left as zeros unless there is one sticker per image;
      // isNeedSaveFreeData tells the restore whether the values are real.
      float[] freeValues = new float[this.imageCount * 6];
      if (this.freeCanvas.getItems() != null && this.freeCanvas.getItems().length == this.imageCount)
      {
        PhotoSticker[] stickers = this.freeCanvas.getItems();
        for (int j = 0; j < this.imageCount; j++)
        {
          float[] stickerValues = stickers[j].getState();
          freeValues[(j * 6)] = stickerValues[0];
          freeValues[(j * 6 + 1)] = stickerValues[1];
          freeValues[(j * 6 + 2)] = stickerValues[2];
          freeValues[(j * 6 + 3)] = stickerValues[3];
          freeValues[(4 + j * 6)] = stickerValues[4];
          freeValues[(5 + j * 6)] = stickerValues[5];
        }
      }
      savedState.putFloatArray("free_data", freeValues);
      if (this.freeCanvas.getItems() != null && this.freeCanvas.getItems().length == this.imageCount)
      {
        flag = true;
      }
      savedState.putBoolean("isNeedSaveFreeData", flag);
      ArrayList<Uri> uriList = new ArrayList<Uri>();
      // Copied into an ArrayList because putParcelableArrayList takes that type.
      uriList.addAll(this.activity.getSelectedUris());
      savedState.putParcelableArrayList("bmsList", uriList);
      savedState.putIntArray("change_bitmap", this.freeView.order);
      return savedState;
    }

    public final void restoreState(Bundle savedState) {
        collageType = savedState.getInt("collage_type");
        // Slots are filled from the same keys saveState wrote, slot AUTO_FREE from tel_stitch_bg
        // and slot AUTO_CORE_FREE from free_bg.
        savedBgIds[AUTO_FREE] = savedState.getInt("tel_stitch_bg");
        savedBgIds[AUTO_CORE_FREE] = savedState.getInt("free_bg");
        // Bitmaps are loaded from the saved URIs before imageCount is set, so the count follows
        // the number actually loaded.
        CollageActivity.loadBitmaps(savedState.getParcelableArrayList("bmsList"));
        bitmaps = CollageActivity.bitmaps;
        freeView.order = savedState.getIntArray("change_bitmap");
        needsRefresh = true;
        imageCount = bitmaps.length;
        styleIds[AUTO_CORE_TEL] = savedState.getInt("telmplate_style");
        styleIds[AUTO_CORE_FREE] = savedState.getInt("free_style");
        hasFreeData = savedState.getBoolean("isNeedSaveFreeData");
        templateData = savedState.getFloatArray("tel_data");
        // pendingLoad is true when no template values were saved.
        pendingLoad = templateData == null;
        freeData = savedState.getFloatArray("free_data");
        // Every tab is cleared here; ResetPanelRunnable runs 50 ms later.
        tabTemplate.setSelected(false);
        tabStitch.setSelected(false);
        tabFree.setSelected(false);
        activity.getUiHandler().postDelayed(new ResetPanelRunnable(this), 50L);
    }

    // applies the saved scale and offset of each template cell
    final void restoreTemplateState() {
        // Needs templateData and at least as many cells as bitmaps.
        CollageGView[] cells = templateView.getCells();
        for (int i = 0; i < bitmaps.length; i++) {
            // The values were saved from the user matrix. The cell is laid out at its bounds first,
            // so the layout pass that follows does not refit it over the restored matrix.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cells[i].getLayoutParams();
            cells[i].layout(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
            // setScale then postTranslate gives x' = s·x + tx. The saved values (-50, -20, 1.5)
            // map the point (100, 100) to (100, 130).
            cells[i].getUserMatrix().setScale(templateData[i * 3 + 2], templateData[i * 3 + 2]);
            cells[i].getUserMatrix().postTranslate(templateData[i * 3], templateData[i * 3 + 1]);
            // The shown matrix is rebuilt from the restored user matrix.
            cells[i].setImageMatrix(cells[i].getDisplayMatrix());
        }
    }

    final void restoreFreeState() {
        PhotoSticker[] stickers = freeCanvas.getItems();
        // Each sticker gets the whole array and its own index; there must be as many stickers as
        // bitmaps.
        for (int i = 0; i < bitmaps.length; i++) {
            stickers[i].setState(freeData, i);
        }
    }

    /**
     * Enters the template or free mode for tab after a pick or a restore, as CollageTabListener
     * does but without testing whether the mode changed.
     */
    static void highlightTab(CollageView view, ImageButton tab) {
        view.activity.showTabs();
        // The template mode and the sticker mode use different icons on the background button.
        view.backgroundButton.setImageResource(tab == view.tabTemplate ? R.drawable.control : R.drawable.control2);
        view.tabTemplate.setSelected(tab == view.tabTemplate);
        view.tabStitch.setSelected(tab == view.tabStitch);
        // tabFree is cleared; setCollageType then hides the previous mode's panel.
        view.tabFree.setSelected(false);
        // The lock is released when the panel's show animation ends.
        CollageActivity.setLocked(true);
        view.setCollageType(tab);
    }

    /**
     * Enters the stitching mode after a pick or a restore; it has no pages, so the dots are hidden.
     */
    static void highlightFreeTab(CollageView view) {
        view.activity.hideTabs();
        // The freeView mode uses the same icon as the template mode.
        view.backgroundButton.setImageResource(R.drawable.control);
        view.tabTemplate.setSelected(false);
        view.tabStitch.setSelected(false);
        view.tabFree.setSelected(true);
        CollageActivity.setLocked(true);
        view.setFreeMode();
    }

    public final void resetBackground() {
      activity.hideBottomView();
      // Deselecting the button means the next click on it opens the background panel again.
      backgroundButton.setSelected(false);
    }

}
