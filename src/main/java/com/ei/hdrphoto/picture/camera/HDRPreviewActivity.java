/*
 * Shows two bracketed shots side by side as thumbnails and lets the user either save both
 * originals to the album or merge them into an HDR picture. The pictures arrive through the static
 * leftPicture and rightPicture fields, which must be set before launch and are cleared on destroy.
 * A merge runs HdrMergeTask alongside HdrProgressTask, which animates the bar. On success,
 * showHdrResult hands the result to MainActivity, and on failure onMergeFailed restores the
 * controls. Back cancels an unfinished merge.
 */
package com.ei.hdrphoto.picture.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.UIUtils;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.umeng.analytics.MobclickAgent;

public class HDRPreviewActivity extends Activity implements OnClickListener {

	private ImageView leftPhoto, rightPhoto;
	private ImageView leftBadge, rightBadge;
	private RelativeLayout leftContainer, rightContainer;
	private ImageButton saveButton, processButton, backButton;
	CheckBox removeGhostCheck;
	/**
	 * HdrProgressTask reads and advances this bar directly from its callbacks, and onMergeFailed
	 * resets it to 0.
	 */
	ProgressBar progressBar;
	/**
	 * Must be non-null when showHdrResult runs, which marks it HDR and publishes it through
	 * App.pictureInfo.
	 */
	PictureInfo resultPicture;

	private View background;
	private ViewGroup controlsLayout, progressLayout;

	private View processingIndicator;
	private View resultView;

	private HdrMergeTask mergeTask;
	private HdrProgressTask progressTask;

	/**
	 * True only when the intent's "from" extra is 2; otherwise onCreate hides the save button.
	 */
	private boolean fromCamera = false;

	/**
	 * Static hand-off from the launching screen. onCreate finishes at once if either side is null,
	 * and onDestroy sets all three to null.
	 */
	public static PictureInfo lastPicture, leftPicture, rightPicture;
	public static int rotationDegrees = 0;

	public static final String smallHdrPath = App.tempDirStr + "/hdrphoto_hdr_small_dst.jpg";
	public static final String originalHdrPath = App.tempDirStr + "/hdrphoto_hdr_original_dst.jpg";

	final static String TAG = HDRPreviewActivity.class.getSimpleName();

	/**
	 * Rotates the image file at path in place by orientation degrees, using Utils' native image
	 * handles. It does nothing for multiples of 360, such as 0 or -360. Each handle is released
	 * after use, and any exception is printed and swallowed, so callers never see it.
	 */
	protected static void rotateImageFile(String path, int orientation) {
		try {
			LogUtil.debug("rotate orientation == " + orientation);
			if (orientation % 360 != 0) {
				// markTime is called with the same label before and after, bracketing the rotation
				// for timing.
				Utils.markTime("rotate spend time:");
				int src = Utils.createIplImageByPath(path);
				int dst = Utils.rotateImage(src, orientation);
				Utils.releaseIplImage(src);
				Utils.saveIplImage(dst, path);
				Utils.releaseIplImage(dst);
				Utils.markTime("rotate spend time:");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without both pictures there is nothing to compare, so the screen closes before inflating
		// any layout.
		if (leftPicture == null || rightPicture == null) {
			finish();
			return;
		}
		int from = getIntent().getIntExtra("from", 0);

		if (from == 2) {
			fromCamera = true;
		}

		setContentView(R.layout.activity_hdr_preview);

		background = findViewById(R.id.preview_root);
		background.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.global_repeat_background));

		leftContainer = (RelativeLayout) findViewById(R.id.imgl);
		rightContainer = (RelativeLayout) findViewById(R.id.imgr);

		leftPhoto = (ImageView) leftContainer.findViewById(R.id.photo);
		leftBadge = (ImageView) leftContainer.findViewById(R.id.textMarker);
		leftBadge.setImageResource(R.drawable.picture_status_b);

		rightPhoto = (ImageView) rightContainer.findViewById(R.id.photo);
		rightBadge = (ImageView) rightContainer.findViewById(R.id.textMarker);
		rightBadge.setImageResource(R.drawable.picture_status_a);

		saveButton = (ImageButton) findViewById(R.id.btn_save_pic);
		saveButton.setOnClickListener(this);

		processButton = (ImageButton) findViewById(R.id.btn_process_picture);
		processButton.setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.btn_bk);
		backButton.setOnClickListener(this);

		controlsLayout = (ViewGroup) findViewById(R.id.process_container);
		progressLayout = (ViewGroup) findViewById(R.id.progress_container);

		processingIndicator = findViewById(R.id.processing_flag);
		resultView = findViewById(R.id.combined_result);

		removeGhostCheck = (CheckBox) findViewById(R.id.remove_move);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		leftPhoto.setImageBitmap(leftPicture.getThumbnail());
		rightPhoto.setImageBitmap(rightPicture.getThumbnail());

		Bitmap bitmap = leftPicture.getThumbnail();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) leftContainer.getLayoutParams();
		FrameLayout.LayoutParams paramsR = (FrameLayout.LayoutParams) rightContainer.getLayoutParams();
		int newWidth;
		int newHeight;
		// Both boxes are sized from the left thumbnail's shape. Landscape: the height is the
		// content height divided by 2.047, and the width follows the aspect; e.g. 4:3 with
		// contentHeight 1000 gives height 488 and width 650. Portrait: the width is half the
		// screen, and the height follows.
		if (w > h) {
			// The gravity is the same in both branches: the left box goes top-left and the right
			// box bottom-right, so the pair sits along a diagonal.
			params.gravity = Gravity.LEFT | Gravity.TOP;
			paramsR.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			newHeight = (int) (App.contentHeight / 2.047f);
			newWidth = (int) (w / h * newHeight);

		} else {
			params.gravity = Gravity.LEFT | Gravity.TOP;
			paramsR.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			newWidth = (int) (App.screenWidth / 2f);
			newHeight = (int) (h / w * newWidth);
		}
		LogUtil.debug(TAG, "The picture comparison new w=" + newWidth + ",h=" + newHeight);
		params.width = newWidth;
		params.height = newHeight;
		paramsR.height = newHeight;
		paramsR.width = newWidth;
		leftContainer.setLayoutParams(params);
		rightContainer.setLayoutParams(paramsR);

		if (!fromCamera) {
			saveButton.setVisibility(View.GONE);
		}
		MobclickAgent.onError(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the time this screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save_pic:
			// The task copies the two original files to the album in the background; the activity
			// finishes at once without waiting for it.
			new SaveToAlbumTask(this, leftPicture.getPath(), rightPicture.getPath()).execute();
			finish();
			break;
		case R.id.btn_process_picture:
			MobclickAgent.onEvent(this, "picture_process_count", "hdr_merge");

			MobclickAgent.onEvent(this, "remove_ghost", String.valueOf(removeGhostCheck.isChecked()));

			// Swaps the controls for the progress area before starting the tasks, so the buttons
			// are hidden while the merge runs.
			processingIndicator.setVisibility(View.VISIBLE);
			controlsLayout.setVisibility(View.INVISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.INVISIBLE);
			// The references are kept so that onBackPressed, onMergeFailed and onDestroy can
			// cancel these tasks later.
			mergeTask = (HdrMergeTask) new HdrMergeTask(this).execute();
			progressTask = (HdrProgressTask) new HdrProgressTask(this).execute();

			break;
		case R.id.btn_bk:
			this.onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * 将合成结果标记为HDR并打开主界面
	 */
	static void showHdrResult(HDRPreviewActivity activity) {
		// The result becomes App.pictureInfo before MainActivity starts, and then this screen
		// closes.
		activity.resultPicture.setHdr(true);
		App.pictureInfo = activity.resultPicture;
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}

	/**
	 * Puts the buttons back after a failed merge, so the user can try again or leave.
	 */
	void onMergeFailed() {
		// Cancels the progress loop before the bar is reset to 0 and the controls are shown again.
		if (progressTask != null) {
			progressTask.cancel(true);
		}
		progressBar.setProgress(0);
		processingIndicator.setVisibility(View.INVISIBLE);
		progressLayout.setVisibility(View.INVISIBLE);
		controlsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Clearing the static hand-off means a later launch without fresh pictures finishes
		// immediately, and the thumbnails are not held after this screen is gone.
		lastPicture = null;
		leftPicture = null;
		rightPicture = null;
		if (progressTask != null) {
			// Only a running progress task is cancelled here; the merge task is cancelled only
			// through onBackPressed.
			if (progressTask.getStatus() == AsyncTask.Status.RUNNING) {
				progressTask.cancel(true);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mergeTask != null) {
			if (mergeTask.getStatus() != AsyncTask.Status.FINISHED) {
				// cancel() is HdrMergeTask's own method, called before AsyncTask.cancel(true),
				// which may also interrupt the worker thread.
				mergeTask.cancel();
				mergeTask.cancel(true);
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
