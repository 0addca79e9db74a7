package com.ei.hdrphoto.picture.album;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from two pages: the system albums and the app's own pictures. With "action" 1 a
 * pick opens the editor (or the HDR compare screen for a pair). Without it (action 2, the collage)
 * picks gather in a strip below the pages, up to "size_limit"; confirming loads them into the
 * collage. "output" carries the collage's current pictures in, and, for a limit of one, the picked
 * picture back.
 */
public class AlbumMainActivity extends FragmentActivity implements View.OnClickListener {

	int action;
	private int sizeLimit;
	ArrayList<Uri> selectedUris = new ArrayList<Uri>();
	List<Uri> initialUris;
	HorizontalScrollView thumbnailScroll;
	private LinearLayout thumbnailStrip;
	private TextView countText;
	View firstTabButton;
	View secondTabButton;
	View confirmButton;
	boolean busy = false;
	int thumbSize;
	private ViewPager pager;
	private AlbumPagerAdapter pagerAdapter;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_main);

		Intent intent = getIntent();
		// Without an "action" extra the screen behaves as the collage pick.
		action = intent.getIntExtra("action", 2);
		// Up to 9 picks when the caller sets no limit.
		sizeLimit = intent.getIntExtra("size_limit", 9);
		initialUris = intent.getParcelableArrayListExtra("output");
		// With no "output" extra, nothing is preloaded into the strip.
		if (initialUris == null) {
			initialUris = new ArrayList<Uri>();
		}
		thumbSize = getResources().getDimensionPixelSize(R.dimen.album_strip_thumb_size);

		firstTabButton = findViewById(R.id.album_main_tab_system);
		firstTabButton.setOnClickListener(this);
		secondTabButton = findViewById(R.id.album_main_tab_collection);
		secondTabButton.setOnClickListener(this);

		thumbnailScroll = (HorizontalScrollView) findViewById(R.id.album_main_strip_scroll);
		thumbnailStrip = (LinearLayout) findViewById(R.id.album_main_strip);
		countText = (TextView) findViewById(R.id.album_main_count);
		confirmButton = findViewById(R.id.album_main_confirm);
		confirmButton.setOnClickListener(this);
		// The strip is only for the collage pick.
		if (action != 2) {
			findViewById(R.id.album_main_bottom).setVisibility(View.GONE);
		}

		pager = (ViewPager) findViewById(R.id.album_main_pager);
		pagerAdapter = new AlbumPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new TabPageChangeListener(this));
		firstTabButton.setSelected(true);

		// Shows the count straight away, before any preloaded thumbnails arrive.
		updateCount(this);
		// Only the collage's existing pictures need thumbnails loaded.
		if (!initialUris.isEmpty()) {
			new ThumbnailLoadTask(this).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == firstTabButton) {
			pager.setCurrentItem(0);
		} else if (v == secondTabButton) {
			pager.setCurrentItem(1);
		} else if (v == confirmButton) {
			// A collage needs at least two pictures. busy keeps a second tap from starting the
			// task twice.
			if (!busy && selectedUris.size() > 1) {
				new CollageTask(this).execute();
			}
		} else if (v.getParent() == thumbnailStrip) {
			// A tap on a strip thumbnail takes that picture out of the selection.
			int index = thumbnailStrip.indexOfChild(v);
			// The strip's children and selectedUris are appended together in addImage, so a view's
			// index is also its URI's index.
			thumbnailStrip.removeViewAt(index);
			selectedUris.remove(index);
			updateCount(this);
		}
	}

	/**
	 * Adds a picked picture to the strip. With a limit of one the pick is the answer, returned at
	 * once in "output".
	 */
	void addImage(Bitmap thumb, Uri uri, boolean fromUser) {
		// The limit check below never applies here. A pick of one finishes at once and the strip
		// is never filled.
		if (sizeLimit == 1) {
			ArrayList<Uri> output = new ArrayList<Uri>();
			output.add(uri);
			Intent result = new Intent();
			result.putParcelableArrayListExtra("output", output);
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		// When the limit is reached, the pick is refused and the strip is left as it is.
		if (selectedUris.size() >= sizeLimit) {
			Toast.makeText(this, getString(R.string.album_pick_limit, sizeLimit),
					Toast.LENGTH_SHORT).show();
			return;
		}
		selectedUris.add(uri);

		ImageView thumbView = new ImageView(this);
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbView.setBackgroundResource(R.color.album_strip_thumb_background);
		thumbView.setImageBitmap(thumb);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
		// The gap is a tenth of a thumbnail, for example 10 px between 100 px thumbnails.
		params.rightMargin = thumbSize / 10;
		thumbView.setOnClickListener(this);
		thumbnailStrip.addView(thumbView, params);
		updateCount(this);

		if (fromUser) {
			// Posted, so the scroll runs after the new view has been added to the strip.
			handler.post(new ScrollToEndRunnable(this));
		}
	}

	void loadImages(boolean autoSave, String... paths) {
		new LoadPictureInfoTask(this, autoSave, paths).execute();
	}

	/**
	 * Shows "picked/limit". Safe to call from a worker thread.
	 */
	static void updateCount(final AlbumMainActivity activity) {
		// On the UI thread this runs at once. From a worker thread it is queued.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.countText.setText(activity.getString(R.string.album_pick_count,
						activity.selectedUris.size(), activity.sizeLimit));
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 5 is the loading dialog. It cannot be cancelled, so the work it covers is never
		// dismissed halfway.
		if (id == 5) {
			LoadingDialog dialog = new LoadingDialog(this);
			dialog.setCancelable(false);
			dialog.setMessageRes(R.string.common_loading_message);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * super is never called, so back alone does not finish this screen. The page's fragment
	 * decides what back does.
	 */
	@Override
	public void onBackPressed() {
		// On the system albums page back first leaves an open album.
		if (pager.getCurrentItem() == 0) {
			((AlbumPickerFragment) pagerAdapter.getItem(0)).goBack();
		} else {
			((AlbumFragment) pagerAdapter.getItem(1)).onBackPressed();
		}
	}
}
