/*
 * The collage editing screen, which also holds static state shared with the rest of the package:
 * the live instance, the selected image URIs, the decoded bitmaps and an editing flag. onCreate
 * builds the header, tab strip and overlay views, and the CollageView is added lazily in onResume
 * or onRestoreInstanceState. The header buttons go home, save through SaveImageTask, or save and
 * open the share screen, while album results are fed into the CollageView. Title, bottom and
 * content swaps start a fade or slide animation whose end listener performs the swap. loadBitmaps
 * decodes screen-sized thumbnails corrected for EXIF rotation.
 */
package com.ei.hdrphoto.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.UIUtils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.en.R;
import com.ei.hdrphoto.picture.album.AlbumMainActivity;
import com.ei.hdrphoto.picture.album.DetailActivity;
import com.ei.hdrphoto.picture.album.PreviewActivity;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.hdrphoto.widget.LockEventView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName: CollageActivity
 * @Description: 拼图编辑页
 */
public class CollageActivity extends Activity implements View.OnClickListener {

    /**
     * Points at the most recently created activity; BackgroundSelectView reaches the UI handler
     * through it, and onDestroy compares against it.
     */
    public static CollageActivity instance;

    // 键值对
    public static String picUrlExtra = "picUrl";

    /**
     * Key for intentSource; -1 when the extra is absent.
     */
    public static String intentFromExtra = "intent_from";

    /**
     * Static and shared across instances: sent to the album picker as the "output" extra, replaced
     * by loadBitmaps, and cleared when the current instance is destroyed.
     */
    private static final ArrayList<Uri> selectedUris = new ArrayList<Uri>();

    // 拼图位图集
    public static Bitmap[] bitmaps = new Bitmap[9];

    // 已选择图片数
    private static int selectedCount = 0;

    // 编辑标志位
    public static boolean editing = false;

    View previousBottomView;

    public String picUrl = null;

    public int selectedId = 0;

    public FrameLayout previewContainer;

    public View headerView;

    public ImageView headerImage;

    FrameLayout titleOverlay;

    FrameLayout contentContainer;

    public FrameLayout titleContainer;

    View previousTitleView;

    View titleView;

    private FrameLayout overlay;

    private ImageView topIcon;

    private ImageView hintIcon;

    public FrameLayout collageHost;

    public FrameLayout bottomHolder;

    View bottomView;

    RelativeLayout bottomBar;

    View collageContent;

    /**
     * hideBottomView acts only while this is non-null and clears it.
     */
    View pendingBottomView;

    /**
     * Any earlier share-save task is cancelled before a new one starts.
     */
    SaveImageTask shareTask;

    private ImageButton homeButton;

    private ImageButton saveButton;

    private ImageButton shareButton;

    private ImageView tabIcon1;

    private ImageView tabIcon2;

    private ImageView tabIcon3;

    private ImageView tabIcon4;

    private ImageView tabIcon5;

    private ImageButton toolButton;

    private ImageView repickIcon;

    /**
     * Static so the static setLocked can reach it; it refers to the lock view of the latest
     * onCreate, so setLocked fails before any onCreate has run.
     */
    private static LockEventView lockView;

    boolean editRequested = false;

    private ImageView selectedTab = null;

    /**
     * Set before leaving through a saved-state exit, from the home button or the back key.
     */
    public boolean exitPending;

    // 拼图视图
    CollageView collageView;

    Animation slideInAnim;

    Animation slideOutAnim;

    Animation fadeInAnim;

    private Animation fadeOutAnim;

    /**
     * Non-null only after onRestoreInstanceState received a bundle.
     */
    private Bundle savedState;
    
    private ChoiceDialog dialog;

    /**
     * 界面意图来源 0 预览界面 其他 详情
     */
    private int intentSource = 0;

    /**
     * Created during construction on the main thread, so tasks posted through getUiHandler run on
     * the UI thread.
     */
    private Handler uiHandler = new Handler();

    private ArrayList<Uri> pendingUris = new ArrayList<Uri>();

    /**
     * 是否点击“返回”键
     */
    boolean backPressed = false;

    /**
     * 分享标记位
     */
    private boolean sharing = false;

    /**
     * 启动相册标志位
     */
    private boolean launchingAlbum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so code reached from here onward, including the picUrl lookup below, can use
        // the static reference.
        instance = this;
        // A fresh PictureInfo marks the new collage as unsaved, which drives the save, share, home
        // and back decisions.
        App.pictureInfo = new PictureInfo();
        App.pictureInfo.setIsSaved(false);
        setContentView(R.layout.collage_activity);
        lockView = (LockEventView)findViewById(R.id.eventLockView);
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        slideInAnim.setDuration(400L);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
        slideOutAnim.setDuration(400L);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnim.setDuration(400L);
        // Only fade-in keeps a fixed listener; slide-out and fade-out get a fresh listener right
        // before each use.
        fadeInAnim.setAnimationListener(new ActivityAnimListener(this));
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnim.setDuration(400L);
        titleContainer = (FrameLayout)findViewById(R.id.title_container);
        titleOverlay = (FrameLayout)findViewById(R.id.title_overlay);
        bottomHolder = (FrameLayout)findViewById(R.id.bottom_holder);
        bottomBar = (RelativeLayout)findViewById(R.id.collage_bottom_bar);
        LayoutInflater inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.edit_page_header, null);
        headerImage = (ImageView)headerView.findViewById(R.id.header_image);
        repickIcon = (ImageView)headerView.findViewById(R.id.repick_x);
        repickIcon.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.repick_x_normal));
        homeButton = (ImageButton)headerView.findViewById(R.id.btn_home);
        saveButton = (ImageButton)headerView.findViewById(R.id.btn_save);
        shareButton = (ImageButton)headerView.findViewById(R.id.btn_share);
        homeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        picUrl = getIntent().getStringExtra(picUrlExtra);
        selectedId = getIntent().getIntExtra("selectID", -1);
        intentSource = getIntent().getIntExtra(intentFromExtra, -1);
        // A starting picture is added only when both the "selectID" extra and the path are
        // present; it is appended to whatever the static list already holds.
        if (selectedId != -1 && picUrl != null) {
            Uri _uri = Uri.fromFile(new File(instance.picUrl));
            selectedUris.add(_uri);
        }

        contentContainer = (FrameLayout)findViewById(R.id.collage_content_container);
        collageContent = LayoutInflater.from(this).inflate(R.layout.collage_content_view, null);
        contentContainer.addView(collageContent);
        tabIcon1 = (ImageView)collageContent.findViewById(R.id.tab_view_1);
        tabIcon2 = (ImageView)collageContent.findViewById(R.id.tab_view_2);
        tabIcon3 = (ImageView)collageContent.findViewById(R.id.tab_view_3);
        tabIcon4 = (ImageView)collageContent.findViewById(R.id.tab_view_4);
        tabIcon5 = (ImageView)collageContent.findViewById(R.id.tab_view_5);
        toolButton = (ImageButton)collageContent.findViewById(R.id.collage_framemode);
        topIcon = (ImageView)findViewById(R.id.top_icon);
        topIcon.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.btn_x_selector));
        overlay = (FrameLayout)findViewById(R.id.collage_overlay_holder);
        hintIcon = (ImageView)findViewById(R.id.hint_icon);
        previewContainer = (FrameLayout)findViewById(R.id.collage_preview_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Cleared on return so onSaveInstanceState saves collage state again.
        sharing = false;

        // onRestoreInstanceState runs before onResume and may already have created the view, so it
        // is created only once.
        if (null == collageView) {
            collageView = new CollageView(this);
            collageHost = (FrameLayout)findViewById(R.id.collage_host);
            collageHost.addView(collageView);
        }
    }

    public final Bundle getSavedState() {
        return savedState;
    }

    public final ImageButton getToolButton() {
        return toolButton;
    }

    @Override
    public void onClick(View v) {

        if (v == homeButton) {
            editRequested = true;
            // A saved collage goes straight back to Home with CLEAR_TOP and finishes; an unsaved
            // one asks first through the discard dialog.
            if (App.pictureInfo.isSaved()) {
                exitPending = true;
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
            } else {
                showDiscardDialog();
            }
        } else if (v == saveButton) {
            MobclickAgent.onEvent(this, "collage_save_count");
            backPressed = false;
            editRequested = false;
            // Saving again is refused with a toast once PictureInfo is marked saved.
            if (!App.pictureInfo.isSaved()) {
                new SaveImageTask(this, false).execute();
                collageView.hideSelectionFrame();
                collageView.resetBackground();
            } else {
                Toast.makeText(this, getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
            }
        } else if (v == shareButton) {
            MobclickAgent.onEvent(this, "collage_share_count");
            backPressed = false;
            editRequested = false;
            final Intent share = new Intent(this, ShareV2Activity.class);
            // Only an unsaved collage is saved before sharing: input is locked, ShareV2Activity is
            // told a save is pending, and a share-mode save task is started.
            if (!App.pictureInfo.isSaved()) {
                CollageActivity.setLocked(true);
                ShareV2Activity.incrementPending();
                if (shareTask != null) {
                    shareTask.cancel(true);
                    shareTask = null;
                }
                shareTask = new SaveImageTask(this, true);
                shareTask.execute();
                collageView.hideSelectionFrame();
                collageView.resetBackground();
            }

            sharing = true;
            // The share screen opens immediately in both cases, while any save keeps running in
            // the background.
            startActivity(share);
        }
    }

    public final Handler getUiHandler() {
        return uiHandler;
    }

    public final void resetHeaderImage() {
        headerImage.setImageResource(R.drawable.header_bg);
    }

    public void showTitle(View titleView) {
        // Showing the current view again does nothing; with no current title the new one is added
        // and slid in directly, otherwise the old one slides out and SwapAnimEndListener finishes
        // the swap.
        if (titleView != this.titleView) {
            if (this.titleView != null) {
                slideOutAnim.setAnimationListener(new SwapAnimEndListener(this, titleView));
                titleOverlay.startAnimation(slideOutAnim);
            } else if (titleView != null) {
                titleContainer.addView(titleView);
                titleOverlay.setVisibility(View.VISIBLE);
                titleOverlay.startAnimation(slideInAnim);
                previousTitleView = this.titleView;
                this.titleView = titleView;
            }
        }
    }

    public void showBottom(View bottomView) {
        // Same pattern as showTitle, using fades on the bottom bar and TopSwapAnimEndListener.
        if (bottomView != this.bottomView) {
            if (this.bottomView != null) {
                fadeOutAnim.setAnimationListener(new TopSwapAnimEndListener(this, bottomView));
                bottomBar.startAnimation(fadeOutAnim);
            } else if (bottomView != null) {
                bottomHolder.addView(bottomView);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(fadeInAnim);
                previousBottomView = this.bottomView;
                this.bottomView = bottomView;
            }
        }
    }

    /**
     * A null view is ignored; the actual replacement happens in ReplaceViewAnimEndListener once
     * the fade-out ends, with input locked in the meantime.
     */
    public void changeBottomView(View view) {
        if (null != view) {
            fadeOutAnim.setAnimationListener(new ReplaceViewAnimEndListener(this, view));
            contentContainer.startAnimation(fadeOutAnim);
            editing = true;
            lockView.setLocked(true);
        }
    }

    /**
     * Mirrors changeBottomView: fades the content out, clears the editing flag and leaves
     * RestoreViewAnimEndListener to restore the view.
     */
    public final void hideBottomView() {
        if (null != pendingBottomView) {
            fadeOutAnim.setAnimationListener(new RestoreViewAnimEndListener(this));
            contentContainer.startAnimation(fadeOutAnim);
            editing = false;
            lockView.setLocked(true);
            pendingBottomView = null;
        }
    }

    public final void hideTabs() {
        tabIcon1.setVisibility(View.INVISIBLE);
        tabIcon2.setVisibility(View.INVISIBLE);
        tabIcon3.setVisibility(View.INVISIBLE);
        tabIcon4.setVisibility((View.INVISIBLE));
        tabIcon5.setVisibility(View.INVISIBLE);
    }

    public final void showTabs() {
        tabIcon1.setVisibility(View.VISIBLE);
        tabIcon2.setVisibility(View.VISIBLE);
        tabIcon3.setVisibility(View.VISIBLE);
        tabIcon4.setVisibility(View.VISIBLE);
        tabIcon5.setVisibility(View.VISIBLE);
    }

    public final void hideHint() {
        hintIcon.setVisibility(View.GONE);
    }

    public final void hideHintInvisible() {
        hintIcon.setVisibility(View.INVISIBLE);
    }

    public final void placeItem(GView item, boolean indicator) {
        collageView.setSelectedView(item, indicator);
    }

    public static void setLocked(boolean locked) {
        lockView.setLocked(locked);
    }

    static void showToast(CollageActivity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code 1, limited to one picture; the picker's "output" list then replaces an image in
     * the collage.
     */
    public final void launchSingleAlbumPick() {
        launchingAlbum = true;
        Intent intent = new Intent(this, AlbumMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("size_limit", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 2, up to nine pictures, passing the current selection so the picker receives
     * it.
     */
    public final void launchMultiAlbumPick() {
        launchingAlbum = true;
        Intent intent = new Intent(this, AlbumMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("size_limit", 9);
        intent.putParcelableArrayListExtra("output", selectedUris);
        startActivityForResult(intent, 2);
    }

    public static ArrayList<Uri> getSelectedUris() {
        return selectedUris;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // launchingAlbum is cleared only on RESULT_OK; a cancel leaves it set, which keeps
        // onSaveInstanceState from saving collage state.
        if (resultCode == Activity.RESULT_OK) {
            launchingAlbum = false;
            if (requestCode == 1) {
                pendingUris = data.getParcelableArrayListExtra("output");
                collageView.replaceImage(pendingUris);
            }

            if (requestCode == 2) {
                // Reloads the collage using selectedCount, the count recorded by the last
                // loadBitmaps call.
                collageView.loadCollageImages(selectedCount);
            }
            CollageView.markUnsaved();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // If the collage already has content, a cancel just shows its panel again; otherwise
            // the screen closes, first reopening Preview when intentSource is 0 or Detail for any
            // other value, and only when a starting picture id was given.
            if (collageView.needsRefresh) {
                collageView.showPanel();
            } else {
                if (selectedId != -1) {
                    Intent previewIntent;
                    if (intentSource == 0) {
                        previewIntent = new Intent(this, PreviewActivity.class);
                    } else {
                        previewIntent = new Intent(this, DetailActivity.class);
                    }
                    previewIntent.putExtra("selectID", selectedId);
                    startActivity(previewIntent);
                }
                finish();
            }
        }
    }

    /**
     * 显示撤销对话框
     */
    private void showDiscardDialog() {
        // The negative button goes to FinishDialogListener and the positive one to
        // SaveDialogListener.
        dialog = new ChoiceDialog(this);
        dialog.setHeaderIcon(R.drawable.collage_discard_icon);
        dialog.setIcon();
        dialog.setMessage(getString(R.string.discard_collage_hint));
        dialog.setBackgroundColor(getResources().getColor(R.color.pink1));
        dialog.setNegativeButton(R.drawable.btn_no_selector, new FinishDialogListener(this));
        dialog.setPositiveButton(R.drawable.btn_yes_selector, new SaveDialogListener(this));
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With content, back first undoes an active selection when suppressAnimation is set;
        // otherwise it asks about discarding an unsaved collage or exits a saved one. Without
        // content it simply finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (collageView.needsRefresh) {
                backPressed = true;
                if (collageView.suppressAnimation) {
                    collageView.restoreSelection();
                    return true;
                }
                if (!App.pictureInfo.isSaved()) {
                    showDiscardDialog();
                } else {
                    exitPending = true;
                    finish();
                }
            } else {
                finish();
            }
            // Handled here, so the key-up does not run the default back handling under the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Collage state is skipped while the album picker or share screen is in front.
        if (!launchingAlbum && !sharing) {
            collageView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
            if (collageView == null) {
                collageView = new CollageView(this);
                collageHost = (FrameLayout)findViewById(R.id.collage_host);
                collageHost.addView(collageView);
            }

            // getBoolean defaults to false, so a bundle without "normalFinish" is restored too.
            if (!savedInstanceState.getBoolean("normalFinish")) {
                collageView.restoreState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public static void loadBitmaps(ArrayList<Uri> uris) {
        // A null argument falls back to the list App persisted earlier; either way the result is
        // stored again through App.saveUriList.
        if (null == uris) {
            uris = App.loadUriList();
        }

        selectedUris.clear();
        selectedUris.addAll(uris);
        App.saveUriList(selectedUris);
        selectedCount = selectedUris.size();

        // 释放位图
        if (bitmaps != null) {
            // Every previous bitmap is recycled before the array is rebuilt with one slot per URI.
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
        }
        bitmaps = null;

        // 加载缩略图
        bitmaps = new Bitmap[selectedCount];
        for (int i = 0; i < selectedUris.size(); i++) {
            Uri uri = selectedUris.get(i);
            String path = null;
            // File URIs are reduced to their path; any other scheme is passed as the full URI
            // string.
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                path = uri.toString();
            }

            Bitmap b = ImageUtil.loadThumbnailOnlySample(path, App.screenWidth, App.contentHeight);
            int rotation = getExifRotation(path);
            Matrix m = new Matrix();
            // Thumbnails no wider than the screen are only rotated when needed; wider ones are
            // scaled to screen width, for example 2160 px on a 1080 px screen gives scale 0.5, and
            // the source is recycled.
            if (b.getWidth() <= App.screenWidth) {
                if (rotation != 0) {
                    m.postRotate(rotation, b.getWidth() / 2, b.getHeight() / 2);
                    bitmaps[i] = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                } else {
                    bitmaps[i] = b;
                }
            } else {
                float scale = App.screenWidth / (float)b.getWidth();
                m.postScale(scale, scale);
                if (rotation != 0) {
                    m.postRotate(rotation, b.getWidth() / 2, b.getHeight() / 2);
                }
                Bitmap scaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                bitmaps[i] = scaled;
                b.recycle();
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; a missing tag, any other
     * orientation value, or any exception while reading gives 0.
     */
    public static int getExifRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shared static state belongs to the newest instance; an older one leaves it alone.
        if (instance != this) {
            return;
        }
        // Recycles all shared bitmaps, empties the shared URI list and resets the editing flag.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
        }
        bitmaps = null;

        if (null != selectedUris) {
            selectedUris.clear();
        }
        editing = false;
    }

    /**
     * Indexes 0 to 4 select tabs one to five; any other value keeps the previous tab and marks it
     * selected again.
     */
    public final void selectTab(int i) {
        if (null != selectedTab) {
            selectedTab.setSelected(false);
        }
        switch (i) {
            case 0:
                selectedTab = tabIcon1;
                break;
            case 1:
                selectedTab = tabIcon2;
                break;
            case 2:
                selectedTab = tabIcon3;
                break;
            case 3:
                selectedTab = tabIcon4;
                break;
            case 4:
                selectedTab = tabIcon5;
                break;
            default:
        }
        selectedTab.setSelected(true);
    }
}
