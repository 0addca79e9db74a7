package com.ei.hdrphoto.picture.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.collage.CollageActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.hdrphoto.widget.LoadingDialog;

import java.util.List;

/**
 * Pages through the collection, starting at the picture whose _id is the "selectID" extra, with
 * the actions on the current picture: delete, export, share, collage, edit, and for an HDR pair
 * merge it again. The preview shows the pictures, the detail screen their information; a button
 * switches between the two.
 */
abstract class PreviewAndDetailBaseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	List<CollectionPicture> pictures;
	PreviewGallery gallery;
	CollectionPictureAdapter adapter;
	TextView titleText;
	View reprocessButton;
	View collageButton;
	View shareButton;
	View resizeButton;
	private View backButton;
	private View toggleButton;
	private View deleteButton;
	private View exportButton;
	private ChoiceDialog deleteDialog;
	private ReloadReceiver reloadReceiver;
	private Handler handler = new Handler();

	/**
	 * The "intent_from" value the collage screen uses to come back here: 0 preview, 1 detail.
	 */
	private final int intentFrom;
	/**
	 * The screen the toggle button switches to, and the button's label.
	 */
	private final Class<? extends PreviewAndDetailBaseActivity> otherScreen;
	private final int toggleText;

	PreviewAndDetailBaseActivity(int intentFrom,
			Class<? extends PreviewAndDetailBaseActivity> otherScreen, int toggleText) {
		this.intentFrom = intentFrom;
		this.otherScreen = otherScreen;
		this.toggleText = toggleText;
	}

	/**
	 * The adapter that draws the pictures on this screen.
	 */
	abstract CollectionPictureAdapter createAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		titleText = (TextView) findViewById(R.id.preview_title);
		backButton = findViewById(R.id.preview_back);
		toggleButton = findViewById(R.id.preview_toggle);
		((TextView) toggleButton).setText(toggleText);
		deleteButton = findViewById(R.id.preview_delete);
		exportButton = findViewById(R.id.preview_export);
		shareButton = findViewById(R.id.preview_share);
		collageButton = findViewById(R.id.preview_collage);
		resizeButton = findViewById(R.id.preview_resize);
		reprocessButton = findViewById(R.id.preview_reprocess);
		View[] buttons = {backButton, toggleButton, deleteButton, exportButton, shareButton,
				collageButton, resizeButton, reprocessButton};
		for (View button : buttons) {
			button.setOnClickListener(this);
		}

		pictures = PictureQuery.queryAll(this);
		// Failing to read the collection closes the screen before the receiver is registered,
		// which is why onDestroy checks for null.
		if (pictures == null) {
			finish();
			return;
		}
		// With no extra, or an _id not in the list, the gallery starts at the first picture.
		int selectId = getIntent().getIntExtra("selectID", -1);
		int position = 0;
		for (int i = 0; i < pictures.size(); i++) {
			if (pictures.get(i).get_id() == selectId) {
				position = i;
				break;
			}
		}

		gallery = (PreviewGallery) findViewById(R.id.preview_gallery);
		adapter = createAdapter();
		adapter.setPictures(pictures);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setSelection(position);
		// The position is also posted, not only selected, so it is applied after the gallery has
		// handled the selection.
		scheduleSelection(position);

		// New thumbnails from the thumbnail service reload the pictures. The broadcast is the app's
		// own, so newer systems are told the receiver is not exported.
		reloadReceiver = new ReloadReceiver(this);
		IntentFilter filter = new IntentFilter("com.ei.hdrphoto.service.Finsh_ThumbNail");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(reloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reloadReceiver, filter);
		}
	}

	final CollectionPicture currentPicture() {
		return pictures.get(gallery.getSelectedItemPosition());
	}

	final void scheduleSelection(int position) {
		handler.post(new UpdatePositionRunnable(this, position));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		scheduleSelection(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == toggleButton) {
			Intent other = new Intent(this, otherScreen);
			// The other screen opens on the same picture. This one finishes, so back does not
			// return to it.
			other.putExtra("selectID", currentPicture().get_id());
			startActivity(other);
			finish();
		} else if (v == deleteButton) {
			// The confirm dialog is built once and reused for later deletes.
			if (deleteDialog == null) {
				deleteDialog = new ChoiceDialog(this);
				deleteDialog.setMessage(getString(R.string.preview_delete_confirm));
				deleteDialog.setNegativeButton(R.drawable.millet_btn_blue_cancel, null);
				deleteDialog.setPositiveButton(R.drawable.millet_btn_red_confirm,
						new DeleteConfirmListener(this));
			}
			deleteDialog.show();
		} else if (v == exportButton) {
			new SavePictureTask(this).execute();
		} else if (v == shareButton) {
			// The picture is already in the album, so the share screen offers no save.
			PictureInfo info = LoadPictureInfoTask.loadPictureInfo(currentPicture().getPath());
			// The share thumbnail is the picture's own thumbnail.
			info.setShareTumbnail(info.getThumbnail());
			info.setIsSaved(true);
			App.pictureInfo = info;
			// Counted before the task starts, so the share screen already knows a share is pending
			// when it opens.
			ShareV2Activity.incrementPending();
			new SharePictureTask(this, info).execute();
			Intent share = new Intent(this, ShareV2Activity.class);
			share.putExtra("show_save_tip", false);
			startActivity(share);
		} else if (v == collageButton) {
			CollectionPicture picture = currentPicture();
			Intent collage = new Intent(this, CollageActivity.class);
			collage.putExtra(CollageActivity.picUrlExtra, picture.getPath());
			collage.putExtra("selectID", picture.get_id());
			collage.putExtra(CollageActivity.intentFromExtra, intentFrom);
			startActivity(collage);
			// The collage screen opens this screen again if it is left unused.
			finish();
		} else if (v == resizeButton) {
			handler.post(new ReturnToMainRunnable(this, showLoading()));
		} else if (v == reprocessButton) {
			handler.post(new OpenHdrPreviewRunnable(this, showLoading()));
		}
	}

	private LoadingDialog showLoading() {
		LoadingDialog dialog = new LoadingDialog(this);
		// The dialog cannot be cancelled, so the posted work always gets to run.
		dialog.setCancelable(false);
		dialog.setMessageRes(R.string.common_loading_message);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early. Unregistering a receiver that was never registered
		// would throw.
		if (reloadReceiver != null) {
			unregisterReceiver(reloadReceiver);
		}
		super.onDestroy();
	}
}
