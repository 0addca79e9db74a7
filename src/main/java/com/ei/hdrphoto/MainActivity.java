/*
 * Runs the photo-editing screen. It loads a picture handed in by another app, or restored from
 * saved state, into the shared App.pictureInfo and shows it in a PictureView. It swaps tool panels
 * into the bottom, title, top-fill and slider containers, sliding the bottom panels in and out.
 * Editing state (parameters, rotation steps, crop, border, current function) lives in fields of
 * the activity, which passes itself to its click listeners, dialogs and async tasks, and this
 * state round-trips through the instance Bundle. Native image handles are owned here and released
 * when replaced or when the activity is destroyed; image work runs on a TaskQueue that lives from
 * onCreate to onDestroy. The lifecycle runs in this order: onCreate reads the intent and binds
 * views, then onRestoreInstanceState refills fields, then onResume supplies defaults and clicks
 * the button matching functionId to open its panel.
 */
package com.ei.hdrphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ei.engine.image.EditParam;
import com.ei.engine.image.FxParam;
import com.ei.engine.image.ShiftParam;
import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.UIUtils;
import com.ei.engine.util.Utils;
import com.ei.engine.widget.RepickDrawableH;
import com.ei.hdrphoto.cache.Task;
import com.ei.hdrphoto.cache.TaskQueue;
import com.ei.hdrphoto.edit.PreviewController;
import com.ei.hdrphoto.picture.album.AlbumMainActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.setting.SettingPrefs;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.BottomStateButton;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.hdrphoto.widget.LockEventView;
import com.ei.hdrphoto.widget.PictureView;
import com.ei.hdrphoto.widget.TextImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {
	
	public static boolean sharing;
	 
	static final String TAG = MainActivity.class.getSimpleName();
	
   
    private FrameLayout topContainer;
    
    private FrameLayout titleContainer;
    
    FrameLayout bottomContainer;
	   
    private View currentTitleView;
    
    View currentBottomView;
    
    public View toolbarView;
    
    private ImageView headerIcon;
    
    private View bottomBar;
    
    private LockEventView lockView;
    
    PictureView pictureView;
    
    HorizontalScrollView mainScrollView;
    
    private FrameLayout sliderContainer;
    
    private FrameLayout picTopContainer;
    
    private FrameLayout topFillContainer;
    
    BottomStateButton bottomButtonEdit;
    
    BottomStateButton bottomButtonBorder;
    
    BottomStateButton bottomButtonDefault;
    
    BottomStateButton bottomButtonFocus;
    
    BottomStateButton bottomButtonFx; 
     
    BottomStateButton bottomButtonCrop;
    
    BottomStateButton bottomButtonRotate;
    
    BottomStateButton bottomButtonShift;
    
    BottomStateButton bottomButtonOther;
    
    TextImageView textImageView;

    View previousBottomView;
     
    ImageButton undoButton;
    
    ImageButton redoButton;
    
    ImageButton shareButton;
    
    ImageButton saveButton;
    
    public ImageView imageView;
    
    private Animation slideInRight;
    
    private Animation slideOutRight;
    
    private Animation slideInLeft;
    
    private Animation slideOutLeft;
    
    private View closeButton;
    
    private View bottomCloseButton;
    
    private View topCloseView;
    
    //主要图片，可能因旋转问题	
    public Bitmap thumbnail;
    
    public Bitmap overlayBitmap;
    
    public Bitmap editedBitmap;	
	
    /**
     * Native image handle; 0 means none, which is why releaseIplImages resets it to 0 and onResume
     * starts an IplImageCacheTask when it or thumbnailImageId is 0.
     */
    public int sourceImageId;
    
    public int thumbnailImageId;
    
    
    //原始旋转角度
    public ArrayList<Integer> originalRotateSteps;
    
    //步进时旋转角度
    public ArrayList<Integer> rotateSteps;  
    
    /**
     * Current editing controller; buildShareThumbnail takes its preview bitmap when it is a
     * PreviewController, and onDestroy calls onFinished on it.
     */
    EditController session;
    
    public EditParam editParam;  
    
    public FxParam fxParam;   
    
    public ShiftParam shiftParam;  
    
    public RectF shiftBounds;   
    
    public int onceParam;   
 
    public int editState;
    
    public int fxState = 1;

    public int scaleState = 1;
    
    public int borderState;

    public int focusState = -1;

    public boolean visible = true;
    
    public int fxScrollX;
    
    public int borderScrollX;

    public int focusScrollX;
    
    public boolean flag;
 
    public int pendingState;
    
    public int pendingIndex;
    
    /**
     * Selected tool: onResume maps 2 to 8 onto the crop, focus, border, shift, fx, rotate and
     * other buttons, and any other value onto the default button; 8 also selects live text
     * rendering in buildShareThumbnail.
     */
    int functionId;
    
    /**
     * Compared with functionId in showBottom to choose the slide direction, and a value of 0 makes
     * showBottom replace the container contents at once.
     */
    int bottomState;

 
    public int borderIndex;

 
    public RectF cropRect; 
    
    public float cropImageWidth;

    public float cropImageHeight;
     
    /**
     * Scroll offset restored from the Bundle; onResume starts InitialScrollTask only when it is
     * non-zero.
     */
    int mainScrollX;
    
    /**
     * Volatile, so a write from a worker thread is visible to reads on the UI thread.
     */
    public volatile boolean edited; 
    
    public boolean enabled = true;
    
    public TaskQueue processor;
    
    /*
     * save process
     */
    private SavePictureTask saveTask;
    
    private ProcessAutoSaveTask autoSaveTask;
    /**
     * While true, onDestroy hands cleanup to the running save task instead of releasing the native
     * images itself.
     */
    boolean saving;
    
    /**
     * Native handle of the image kept for saving; setSaveCache releases the previous handle when
     * it is replaced, and releaseIplImages releases it on destroy.
     */
    int saveCacheId;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        setContentView(R.layout.main);
        
        MobclickAgent.onError(this);
        LogUtil.debug(TAG, "################onCreate##############" + savedInstanceState);
        try {
			Intent intent = getIntent();
	        Uri imageUri = null;
	        
	        // ACTION_SEND carries the image in EXTRA_STREAM, while EDIT and VIEW carry it as the
	        // intent data; any other action leaves imageUri null and nothing is loaded.
	        if (Intent.ACTION_SEND.equals(intent.getAction())){
	        	imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	        }else if (Intent.ACTION_EDIT.equals(intent.getAction())){
	        	imageUri = intent.getData();
	        }else if (Intent.ACTION_VIEW.equals(intent.getAction())){
	        	imageUri = intent.getData();
	        }  
	         
			if (imageUri != null) {

				LogUtil.debug(TAG,
						"procForExternal uri:" + imageUri.toString());
				String path = "";
				// A file URI already holds the path; any other scheme is resolved through the
				// content resolver's DATA column, and a null cursor leaves path empty.
				if ("file".equals(imageUri.getScheme())) {
					path = imageUri.getPath(); 
				} else {
					Cursor cursor = getContentResolver().query(imageUri,
							new String[] { MediaColumns.DATA }, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						path = cursor.getString(cursor
								.getColumnIndex(MediaColumns.DATA));
						cursor.close();
					}
				}

				// An empty path skips loading, so App.pictureInfo is only replaced when a usable
				// path was found.
				if (!"".equals(path)) {

					LogUtil.debug(TAG, "Uri path is:" + path);

					// A fresh PictureInfo is created before loadPicture, which writes into
					// App.pictureInfo and would fail on a null one.
					App.pictureInfo = new PictureInfo();
					loadPicture(path);

					LogUtil.debug(TAG, "picture from the send." + path);
				}

			}
        } catch (Exception e) {
			// Any failure while reading the intent is logged and swallowed, so the screen still
			// opens without a picture.
			e.printStackTrace();
		}
        //image process queue
        processor = new TaskQueue();
        // The queue is started before any view work, so setProcessListener can add tasks at once;
        // onDestroy stops it.
        processor.start();
     
		imageView = (ImageView) findViewById(R.id.backgroud);
		topFillContainer = (FrameLayout) findViewById(R.id.top_container); 
		picTopContainer = (FrameLayout) findViewById(R.id.pictop_fill);
        pictureView = (PictureView) findViewById(R.id.picture_view);
        pictureView.setActivity(this);
        lockView = (LockEventView) findViewById(R.id.lock);
        
        topContainer = (FrameLayout) findViewById(R.id.top);
          
        titleContainer = (FrameLayout) findViewById(R.id.title_container);   
        
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
        
        Bitmap bkg = BitmapFactory.decodeResource(getResources(), R.drawable.repic_naijiang);
        
        bottomContainer.setBackgroundDrawable(new RepickDrawableH(bkg));
        
        this.bottomBar = findViewById(R.id.bottombar);
        
        topCloseView = findViewById(R.id.top_fill_close);
        
        topCloseView.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.btn_close));
       
        sliderContainer = (FrameLayout) findViewById(R.id.slider_container);
        
        textImageView = (TextImageView) findViewById(R.id.text_image_view);
         
		pictureView.setTextImageView(textImageView); 
		
        // One listener instance serves all four toolbar buttons, and a second one below serves
        // every tool button in the bottom bar.
        BottomActionClickListener listener = new BottomActionClickListener(this, (byte) 0);
        
        //init title toolbar 
        toolbarView = getLayoutInflater().inflate(R.layout.toolbar, null); 
        
		this.undoButton = (ImageButton) toolbarView.findViewById(R.id.undo);
		this.undoButton.setOnClickListener(listener);

		this.redoButton = (ImageButton) toolbarView.findViewById(R.id.redo);
		this.redoButton.setOnClickListener(listener);

		this.shareButton = (ImageButton) toolbarView.findViewById(R.id.share);
		this.shareButton.setOnClickListener(listener);

		this.saveButton = (ImageButton) toolbarView.findViewById(R.id.save);
		this.saveButton.setOnClickListener(listener);

		this.headerIcon = (ImageView) toolbarView.findViewById(R.id.header_c);
		
        
		FunctionButtonClickListener bottomListener = new FunctionButtonClickListener(this, (byte) 0);
	    
		this.bottomButtonFx = (BottomStateButton) bottomBar.findViewById(R.id.btn_fx); 
		this.bottomButtonFx.setOnClickListener(bottomListener); 
		
		this.bottomButtonFocus = (BottomStateButton) bottomBar.findViewById(R.id.btn_focus);
		this.bottomButtonFocus.setOnClickListener(bottomListener); 

		this.bottomButtonBorder = (BottomStateButton) bottomBar.findViewById(R.id.btn_border);
		this.bottomButtonBorder.setOnClickListener(bottomListener);
		
		this.bottomButtonShift = (BottomStateButton) bottomBar.findViewById(R.id.btn_shift);
		this.bottomButtonShift.setOnClickListener(bottomListener);

		this.bottomButtonCrop = (BottomStateButton) bottomBar.findViewById(R.id.btn_crop);
		this.bottomButtonCrop.setOnClickListener(bottomListener);

		this.bottomButtonRotate = (BottomStateButton) bottomBar.findViewById(R.id.btn_rotate);
		this.bottomButtonRotate.setOnClickListener(bottomListener);

		this.bottomButtonDefault = (BottomStateButton) bottomBar.findViewById(R.id.btn_default);
		this.bottomButtonDefault.setOnClickListener(bottomListener);

		// Unlike the other tool buttons, this one is looked up on the whole layout rather than
		// inside bottomBar.
		this.bottomButtonOther = (BottomStateButton) findViewById(R.id.fast);
		this.bottomButtonOther.setOnClickListener(bottomListener);
     
        titleContainer.addView(toolbarView);
        // Recording the toolbar as current lets showTitle skip a later call that passes the same
        // view.
        currentTitleView = toolbarView;
         
        mainScrollView = (HorizontalScrollView) bottomBar.findViewById(R.id.mainScrollView);
         
        closeButton = toolbarView.findViewById(R.id.top_title_close);
        closeButton.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.btn_close_view));
        
        bottomCloseButton = bottomBar.findViewById(R.id.top_title_closed);
        bottomCloseButton.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.btn_closed));
         
		/*
		 * register slide animation.
		 */
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Every key written here must match the key read in onRestoreInstanceState, including the
    	// spelling "shif_param".
    	super.onSaveInstanceState(outState); 
    	LogUtil.debug(TAG, "###########onSaveInstanceState############:" + getIntent());
    	outState.putParcelable("picInfos", App.pictureInfo);
    	outState.putSerializable("edit_param", editParam);
    	outState.putSerializable("fx_param", fxParam);
    	outState.putSerializable("shif_param", shiftParam);
    	outState.putInt("once_param", onceParam);
    	outState.putIntegerArrayList("rotate_step", rotateSteps);
    	outState.putIntegerArrayList("original_rotate_step", originalRotateSteps);
    	
 
    	outState.putInt("border_index", borderIndex);
    	outState.putParcelable("cropview_rect", cropRect);
    	outState.putFloat("cropimage_width", cropImageWidth);
    	outState.putFloat("cropimage_height", cropImageHeight);
		outState.putInt("edit_state", editState);
		outState.putInt("fx_state", fxState);
		outState.putInt("fx_scroll_x", fxScrollX);
		
		outState.putInt("border_state", borderState);
		outState.putInt("border_scroll_x", borderScrollX);
		
		outState.putInt("focus_state", focusState);
		outState.putInt("focus_scroll_x", focusScrollX);
		
		outState.putParcelable("shift_bounds", shiftBounds);
		 
		outState.putInt("function_id", functionId);
		// The live scroll offset is saved here and comes back as mainScrollX, which onResume uses
		// to restore the bottom bar position.
		outState.putInt("main_scroll_x", mainScrollView.getScrollX());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	LogUtil.debug(TAG, "###########onRestoreInstanceState############" + Thread.currentThread().getName());
    	if(savedInstanceState != null){
    		// The picture is reloaded from its saved path only when the shared info was lost with
    		// the process or has no thumbnail; otherwise the in-memory one is kept.
    		if(App.pictureInfo == null || App.pictureInfo.getThumbnail() == null){
    			App.pictureInfo = (PictureInfo) savedInstanceState.getParcelable("picInfos");  
    			loadPicture(App.pictureInfo.getPath());
    		}  
			// These fields are set after onCreate and before onResume, so the null checks in
			// onResume only fill what the Bundle lacked.
			editParam = (EditParam) savedInstanceState.getSerializable("edit_param");
			fxParam = (FxParam) savedInstanceState.getSerializable("fx_param");
			shiftParam = (ShiftParam) savedInstanceState.getSerializable("shif_param");
			
			onceParam = savedInstanceState.getInt("once_param");
			
			rotateSteps = savedInstanceState.getIntegerArrayList("rotate_step");
			originalRotateSteps = savedInstanceState.getIntegerArrayList("original_rotate_step");
			
			borderIndex = savedInstanceState.getInt("border_index");
			
			cropRect = (RectF) savedInstanceState.getParcelable("cropview_rect"); 
			cropImageHeight = savedInstanceState.getFloat("cropimage_height");
			cropImageWidth = savedInstanceState.getFloat("cropimage_width");
			 
			editState = savedInstanceState.getInt("edit_state");
 
			fxState = savedInstanceState.getInt("fx_state");
			fxScrollX = savedInstanceState.getInt("fx_scroll_x");
			
			borderState = savedInstanceState.getInt("border_state");
			borderScrollX = savedInstanceState.getInt("border_scroll_x");
			
			focusState = savedInstanceState.getInt("focus_state");
			focusScrollX = savedInstanceState.getInt("focus_scroll_x");
			
			shiftBounds = savedInstanceState.getParcelable("shift_bounds");
			
			functionId= savedInstanceState.getInt("function_id"); 
			mainScrollX = savedInstanceState.getInt("main_scroll_x");

    	}
    }
    
    /**
     * load image 
     * 
     * @param path
     */
    private static void loadPicture(String path){
    	try {
			App.pictureInfo.setFromAlbum(true);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			
			// The first decode only reads the bounds, so outWidth and outHeight are known before
			// any pixels are allocated.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,  opt);
			int imageWidth = opt.outWidth;
			int imageHeight = opt.outHeight;
			// The sample size is the larger integer ratio of image to screen; for example a
			// 4000x3000 image on a 720x1280 screen gives max(5, 2) = 5, and a picture smaller than
			// the screen gives 0, which BitmapFactory treats like 1.
			opt.inSampleSize = Math.max(imageWidth / App.screenWidth, imageHeight / App.screenHeight);     
            opt.inJustDecodeBounds = false;  
            
            Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
            
			int degree = ImageUtil.readImageDegree(path); 
			Matrix matrix = null;
			// The matrix stays null when the file reports no rotation, and createBitmap then
			// copies the pixels unrotated.
			if(degree != 0){
				matrix = new Matrix();
				matrix.setRotate(degree);
			}

			bitmap = Bitmap.createBitmap(
					bitmap, 0, 0, 
					bitmap.getWidth(),
					bitmap.getHeight(),
					matrix, true);
                
			// The stored width and height are the file's full size from the bounds pass, not the
			// size of the sampled thumbnail.
			App.pictureInfo.setHeight(imageHeight);
     	    App.pictureInfo.setWidth(imageWidth);
            App.pictureInfo.setThumbnail(bitmap);
            App.pictureInfo.setOrientation(degree);
            App.pictureInfo.setPath(path); 
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onResume() {
    	LogUtil.debug(TAG, "###############onResume############");
    	super.onResume();
    	MobclickAgent.onResume(this);
        // These defaults apply only to fields that neither onRestoreInstanceState nor an earlier
        // resume has set.
        if(rotateSteps == null){
        	rotateSteps = new ArrayList<Integer>();
        }
       
        if(originalRotateSteps == null){
        	originalRotateSteps =  new ArrayList<Integer>();
        }
        if(editParam == null){
        	editParam = new EditParam();
        } 
        if(fxParam == null){
        	fxParam = new FxParam();
        }
        if(shiftParam == null){
        	shiftParam = new ShiftParam();
        }
        if (thumbnail == null && App.pictureInfo != null && App.pictureInfo.getThumbnail() != null) {
        	thumbnail = App.pictureInfo.getThumbnail();
        }
        if(sourceImageId == 0 || thumbnailImageId == 0){
        	 new IplImageCacheTask(this, (byte) 0).execute();
        }
        // A mutable copy is made so edits can draw into editedBitmap while thumbnail stays the
        // unedited base image.
        if(editedBitmap == null && thumbnail != null){
        	editedBitmap = thumbnail.copy(thumbnail.getConfig(), true);	
        }
         
        if(thumbnail != null){
        	pictureView.setImageBitmap(thumbnail);
        } 
     
        View bottomView = null;
         
        switch (functionId) { 
    	case 2:
    		bottomView = bottomButtonCrop;
    		break;
    	case 3:
    		bottomView = bottomButtonFocus;
    		break;
		case 4:
			bottomView = bottomButtonBorder;
			break;
		case 5:
			bottomView = bottomButtonShift;
			break;
		case 6:
			bottomView = bottomButtonFx;
			break;
		case 7:
			bottomView = bottomButtonRotate;
			break;
		case 8:
			bottomView = bottomButtonOther;
			break;
		default:
			bottomView = bottomButtonDefault;
			break;
		} 
         
    	// The tool button is clicked only while no bottom panel is shown, that is on the first
    	// resume after creation or recreation, so coming back from another screen keeps the
    	// current panel.
    	if(currentBottomView == null){
    		bottomView.performClick();
    		
    		if(this.mainScrollX != 0){
    			new InitialScrollTask(MainActivity.this).execute();
    		}
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
 
    public void showTitle(View view) {  
    	// Swaps the title bar content only when a different view is passed, so repeated calls with
    	// the same view keep the current one.
    	if(currentTitleView != view){ 
    		this.titleContainer.removeAllViews(); 
    		this.titleContainer.addView(view);  
    		currentTitleView = view;
    	}
    }
    
    /**
     * Shows view as the bottom panel. The first panel is added directly; later panels are animated
     * in, from the right when functionId is above bottomState and from the left otherwise, while
     * the event lock blocks input until the animation listener completes the swap.
     */
    public void showBottom(View view){
    	if(currentBottomView == view){
    		return;
    	}
    	
    	// With bottomState 0 the container is cleared and the view added at once; the getParent
    	// checks below then keep it from being added twice.
    	if(bottomState == 0){
    		bottomContainer.removeAllViews();
    		addBottomView(view);
    	}
    	// A null view changes nothing here, and a first panel is set without animation;
    	// previousBottomView then keeps the panel being replaced.
    	if(currentBottomView == null || view == null){
    		if(view != null){
    			bottomContainer.removeAllViews();
    			addBottomView(view);
    			previousBottomView = currentBottomView;
    			currentBottomView = view;
    		}
    	}else{
    		if(functionId > bottomState){ 
    			if(view.getParent() == null){
    				addBottomView(view);
    			}
    			setLocked(true);
    			
    			currentBottomView.startAnimation(slideOutLeft);
    			// currentBottomView is not updated in this branch; the swap is left to the
    			// listener attached to the incoming animation.
    			slideInRight.setAnimationListener(new SwapAnimationListener(this, view));
    			view.startAnimation(slideInRight); 
    		}else{
    			// The lock is set before the animations start, so taps during the slide do not
    			// reach either panel.
    			setLocked(true);
    			if(view.getParent() == null){
    				addBottomView(view);
    			}
    			currentBottomView.startAnimation(slideOutRight);
    			slideInLeft.setAnimationListener(new SecondSwapAnimationListener(this, view));
    			view.startAnimation(slideInLeft); 
    		}
    	}
    }
    
    private void addBottomView(View child){
	  	// The panel fills the width and keeps its own height, centred vertically in the bottom
	  	// container.
	  	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	        ViewGroup.LayoutParams.FILL_PARENT,
	        ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.gravity = Gravity.CENTER_VERTICAL;
    	bottomContainer.addView(child, params);
    }

    public final void setHeaderIcon(int resId){
		this.headerIcon.setImageResource(resId);
	}
    
    void openAlbum() {
    	Intent intent = new Intent(this, AlbumMainActivity.class);
    	// CLEAR_TOP brings back an existing album screen, dropping the activities above it,
    	// instead of stacking a new one.
    	intent.putExtra("action", 1);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    }
    
    public final void triggerDefaultClick(){
    	View clickView = this.bottomButtonDefault;
    	if(clickView != null){
    		// When the current function is 2, which onResume maps to the crop button, the default
    		// button is tagged with 1 before it is clicked.
    		if(this.functionId == 2){
    			clickView.setTag(1);
    		}
    		clickView.performClick();
    	}
    }
     
    @Override
    public void finish() {
    	super.finish();
    	LogUtil.debug(TAG, "############finish()#############"); 
    }
    
    final void releaseIplImages(){

    	LogUtil.debug(TAG, "Begin Clear Ipl image map>>>>>>>>");
    	// Each handle is released and then zeroed, so a second call passes 0 instead of a handle
    	// that has already been released.
    	Utils.releaseIplImage(saveCacheId);
		saveCacheId = 0;
		
		Utils.releaseIplImage(sourceImageId);
		sourceImageId = 0;
		
		Utils.releaseIplImage(thumbnailImageId);
		thumbnailImageId = 0;
		
		LogUtil.debug(TAG, "Completed Clear Ipl image map<<<<<<<<");
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	LogUtil.debug(TAG, "###############onDestroy#################:" + this.session);
    	// The editing controller is told first, then the native images are handled.
    	if(this.session != null){
			this.session.onFinished();
    	}
    	// Images are released here only when no save is running; a running save or auto-save task
    	// is cancelled and flagged with setCleanupRequested instead.
    	if(this.saveTask != null && this.saving){
			this.saveTask.cancel(true);
			this.saveTask.setCleanupRequested();	
    	}else if(this.autoSaveTask != null && this.saving){
			this.autoSaveTask.cancel(true);
			this.autoSaveTask.setCleanupRequested();
		}else{
			//clear opencv image   
			releaseIplImages();
		}
    	
    	// The processing queue is stopped last, after images and tasks have been dealt with.
    	this.processor.stop();
    }
  
    public final int getFunctionId() {
		return functionId;
	}
    
    /**
     * lock main view
     * @param bool
     */
    public final void setLocked(boolean bool){
    	lockView.setLocked(bool);
    }

	public final ImageView getPictureView() {
		return pictureView;
	}
	
	/**
	 * Replaces whatever fills the top container with child, stretched over the whole container.
	 */
	public void addTopFill(View child){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.FILL_PARENT);
		    params.gravity = Gravity.TOP;
		this.topFillContainer.removeAllViews();
		this.topFillContainer.addView(child, params);
	}

	public final FrameLayout getTopFillContainer() {
		return topFillContainer;
	}
	
	/**
	 * Replaces the content of the container over the picture with child, filling it from the top.
	 */
	public void addPicTopFill(View child){
		this.picTopContainer.removeAllViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			   ViewGroup.LayoutParams.FILL_PARENT,
		       ViewGroup.LayoutParams.FILL_PARENT);
		    params.gravity = Gravity.TOP;
		this.picTopContainer.addView(child, params);
	}
	
	/**
	 * Adds child without clearing the container first, so several sliders can be present at once.
	 */
	public void addSlider(View child){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		       ViewGroup.LayoutParams.FILL_PARENT, 
		       ViewGroup.LayoutParams.WRAP_CONTENT);
		    params.gravity = Gravity.CENTER;
		this.sliderContainer.addView(child, params);
	}
	
	/**
	 * A null child clears every slider; otherwise only the given view is removed.
	 */
	public void removeSlider(View child){
		if(child == null){
			this.sliderContainer.removeAllViews();
		}else{
			this.sliderContainer.removeView(child);
		}
	}
	
	public void removePicTopFill(View child){
		if(child == null){
			this.picTopContainer.removeAllViews();
		}else{
			this.picTopContainer.removeView(child);
		}
	}
	
	public void removeTopFill(View child){
		if(child == null){
			this.topFillContainer.removeAllViews();
		}else{
			this.topFillContainer.removeView(child);
		}
	}

	public final void refreshPicture() {
		pictureView.setImageBitmap(this.thumbnail); 
	}

    public final void invalidatePicture() {
		pictureView.postInvalidate();
	}
    
    /**
     * Takes ownership of saveCache: the previous handle is released only when it is non-zero and
     * differs from the new one, so setting the same handle again does not free it.
     */
    public final void setSaveCache(int saveCache) {
    	LogUtil.debug(TAG, "original saveCache:" + this.saveCacheId + "|new saveCache:" + saveCache);
    	if(saveCache != this.saveCacheId && this.saveCacheId != 0){
    		Utils.releaseIplImage(this.saveCacheId);
    	}
		this.saveCacheId = saveCache;
	}
  
    public final int getSaveCache() {
		return saveCacheId;
	}
 
	public final void setBorderIndex(int borderIndex) {
		// The picture is marked unsaved only when the frame really changes; borderState mirrors
		// the index either way.
		if(this.borderIndex != borderIndex){
			App.pictureInfo.setIsSaved(false);
		}
		this.borderState = this.borderIndex = borderIndex;
		pictureView.applyFrame(borderIndex);
		pictureView.postInvalidate();
		// The frame is applied and a redraw posted, then the view matrix is reset.
		pictureView.resetMatrix();
	}
	
	/**
	 * Starts a save when the picture has unsaved changes. It increments the pending counter in
	 * ShareV2Activity, then runs the auto-save task or the normal save task and cancels any
	 * earlier task of the same kind. When the picture is already saved, only a plain save shows a
	 * toast, so an already-saved share request does nothing here.
	 */
	public final void saveImage(boolean shareAfter, int mode) {

		if (!App.pictureInfo.isSaved()) {	
				
        ShareV2Activity.incrementPending();
			
	    if(App.pictureInfo.isAutoSave()){
	    	// The earlier auto-save task is cancelled, but the field is only overwritten, unlike
	    	// saveTask which is set to null first.
	    	if(autoSaveTask != null){
	    		autoSaveTask.cancel(true);
	    	}
	    	this.autoSaveTask = (ProcessAutoSaveTask) new ProcessAutoSaveTask(this, shareAfter).execute();	
	    }else{
	    	if(this.saveTask != null){
	    		this.saveTask.cancel(true);
	    		this.saveTask = null;
	    	}
	    	
			this.saveTask = (SavePictureTask) new SavePictureTask(this, shareAfter, mode).execute();	 
	    }
			
		} else {
			if (!shareAfter) {
				showToast(getString(R.string.already_saved_message));
			}
		}
	}
	
	/**
	 * Renders the current picture with its frame and text overlay into a new bitmap.
	 */
	Bitmap buildShareThumbnail() {
		// The controller's preview bitmap is used when the session is a PreviewController, so the
		// share image shows the current edit; otherwise the unedited thumbnail is used.
		Bitmap source = this.thumbnail;
		if (this.session instanceof PreviewController) {
			source = ((PreviewController) this.session).getPreviewBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		RectF dstRect = new RectF();
		dstRect.right = bitmap.getWidth();
		dstRect.bottom = bitmap.getHeight();
		// The frame and text layers are stretched into the same rectangle, so they line up with
		// the picture whatever their own pixel size.
		canvas.drawBitmap(source, null, dstRect, null);
		if (pictureView.getFrameBitmap() != null) {
			canvas.drawBitmap(pictureView.getFrameBitmap(), null, dstRect, null);
		}
		if (textImageView.getItemCount() > 0) {
			Bitmap textBitmap = Bitmap.createBitmap(textImageView.getWidth(), textImageView.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas textCanvas = new Canvas(textBitmap);
			// With function 8 the live text view is drawn with select mode switched off for that
			// draw and back on after; for any other function the stored overlayBitmap is drawn
			// instead.
			if (functionId == 8) {
				textImageView.setSelectMode(false);
				textImageView.draw(textCanvas);
				textImageView.setSelectMode(true);
				canvas.drawBitmap(textBitmap, null, dstRect, null);
			} else {
				canvas.drawBitmap(overlayBitmap, null, dstRect, null);
			}
		}
		LogUtil.debug(TAG, "buildShareTumbnail<<<<<<<<<<<<<");
		return bitmap;
	}
	
	void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Applies the pending rotation steps to the given image and clears them.
	 */
	final synchronized int applyRotateSteps(int processSource){
		int cacheSource = App.applyRotationAndFlip(rotateSteps, processSource);
		rotateSteps.clear();
		if(cacheSource != processSource){
			Utils.releaseIplImage(processSource); 
			this.saveCacheId = Utils.cloneIplImage(cacheSource);
		}

		return cacheSource;
	}
	 
	
	void exitWithConfirm(boolean preHome) {
		// The prompt is shown only when the picture is neither saved nor set to auto-save; the
		// bundle passes 2 for going home and 3 for a plain exit.
		if (!App.pictureInfo.isSaved() && !App.pictureInfo.isAutoSave()) { 
			Bundle bundle = new Bundle();			
			bundle.putInt("dialog", preHome ? 2: 3);
			// The dialog is built anew so its listeners get this call's value, not the first one's.
			removeDialog(2);
			showDialog(2, bundle);
		} else { 
			finishEditing(preHome);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog = null;
		// Dialogs 1 and 2 share the same prompt and positive action; only dialog 2 uses
		// ModeToggleListener for the negative button, while dialog 1 uses ActionClickListener.
		if (id == 2 || id == 1) {

			dialog = new ChoiceDialog(this);

			ChoiceDialog alertDialog = (ChoiceDialog) dialog;

			alertDialog.setHeaderIcon(R.drawable.repic_alert);
			alertDialog.setIcon();
			alertDialog.setMessage(getString(R.string.alert_save));		
			alertDialog.setBackgroundColor(getResources().getColor(R.color.bg_color));
			
			// A bundle without the "dialog" key yields 1.
			Integer from = (Integer) args.getInt("dialog", 1);

			alertDialog.setPositiveButton(R.drawable.ic_retry, new ModeSelectListener(this, from));

			if (id == 2) {
				alertDialog.setNegativeButton(R.drawable.ic_saved, new ModeToggleListener(this, from));
			} else {
				alertDialog.setNegativeButton(R.drawable.ic_saved, new ActionClickListener(this));
			}

		} else {
			dialog = super.onCreateDialog(id, args);
		}	 
		return dialog;
	}

	void finishEditing(boolean preHome) {
		// Going home starts HomeActivity with CLEAR_TOP, which drops the activities above it,
		// before this screen finishes.
		if (preHome) {
			Intent homeActivity = new Intent(this, HomeActivity.class);
			homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeActivity);
		}
		this.finish();
	}
	
	
	/**
	 * finish activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed and routed through exitWithConfirm, so unsaved changes bring up the
	    // prompt instead of closing the screen at once.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {   
	    	exitWithConfirm(false);
	    	return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	 
	 
	/**
	 * Recreates and starts the queue if it is null, so a task is never added to a missing queue.
	 */
	public final void setProcessListener(Task currentTask) {
		if(this.processor == null){
			this.processor = new TaskQueue();
			this.processor.start();
		} 
		this.processor.addTask(currentTask);
	}
	 
 
	public final int getBottomState() {
		return bottomState;
	}
	
	/**
	 * Writes source to a fixed temporary JPEG for sharing and records the path in App.pictureInfo.
	 * An image over the pixel limit from settings is first scaled to about that many pixels with
	 * the same aspect ratio, and the scaled copy is released after saving; source itself is never
	 * released here.
	 */
	public static void saveShareImage(int source, String tag) { 
		String tempImageStr = App.tempDirStr + File.separator + "HZP_share_temp.jpg";
		int ow = Utils.getIplImageWidth(source);
		int oh = Utils.getIplImageHeight(source); 
 		
        //change the size 
        LogUtil.debug(TAG, "ow:" + ow + ",oh:" + oh);
        int shareSize = SettingPrefs.getSharePixel();
        // Area is compared with the limit; for example with a 4000x3000 image and a limit of
        // 1,000,000, ratio 0.75 gives a height of sqrt(750000) = 866 and ratio 1.333 gives a width
        // of sqrt(1333333) = 1154, about 999,000 pixels.
        if(ow * oh > shareSize){
    	    LogUtil.debug(tag, "shareSize:" + shareSize); 
    		float ratio = (float)oh/ow;
    		int picHeight = (int) Math.sqrt((long) (shareSize * ratio));
    		ratio = (float)ow/oh;
    		int picWidth = (int) Math.sqrt((long) (ratio * shareSize));
    		LogUtil.debug(TAG, "Building thumbnail Image>>>>>>>>>>:" + tempImageStr);
    		LogUtil.debug(tag, "Share picWidth:" + picWidth + ",picHeight:" + picHeight);
    		 
    		int scalePicture = Utils.resizeIplImage(source, picWidth, picHeight, -1);
    		LogUtil.debug(TAG, "Completed Scale image....Begin save image to:" + tempImageStr);
    		Utils.saveIplImage(scalePicture, tempImageStr);
    		Utils.releaseIplImage(scalePicture);  
    		LogUtil.debug(TAG, "Building thumbnail Image<<<<<<<<<<:" + tempImageStr);  
        }else{
        	Utils.saveIplImage(source, tempImageStr);
        }
        
        App.pictureInfo.setSharePath(tempImageStr);
	}

	public final TextImageView getTextImageView() {
		return textImageView;
	}

	/**
	 * Clears the text overlay.
	 */
	public final void clearTextImage(){ 
		// The view's bitmap, the cached overlay used by buildShareThumbnail and the text items are
		// all cleared, so no old text reaches a later share image.
		textImageView.setImageBitmap(null);
		overlayBitmap = null;
		textImageView.clearItems();
		
	}

	public final void resetPictureView() {
		pictureView.resetMatrix();
	}
	
	void addToCollection(String[] paths) {
		CollectionPicture picture = new CollectionPicture();
		// A collection entry records the current time, the device model and the paths, with
		// latitude and longitude set to 0.
		picture.setAddTimestamp(System.currentTimeMillis());
		picture.setDevice(Build.MODEL);
		picture.setLatitude(0.0);
		picture.setLogitude(0.0);
		picture.setMultiPath(paths);
		PictureQuery.insert(getBaseContext(), picture);
	}
	 
	   
}
