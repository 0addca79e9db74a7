/*
 * Lets the user browse device images grouped by album and pick from them, with the behaviour
 * chosen by the "action" argument (mode 2 by default). loadAlbums starts an AlbumLoadTask, and
 * readAlbums turns a media cursor into Album objects. Tapping an album starts a LoadAlbumTask for
 * its id, and the results go to the grid adapter. Tapping an image either passes it to
 * AlbumMainActivity (modes 1 and 2) or toggles it in selectedImages (mode 3). A content observer
 * is registered in onCreate and removed in onDestroy, and it reloads whichever page is showing
 * when external images change.
 */
package com.ei.hdrphoto.picture.album;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.ei.engine.util.UIUtils;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.BitmapCache;
import com.ei.hdrphoto.picture.entity.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AlbumPickerFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private MediaChangeObserver observer = null;
	/**
	 * Set in onActivityCreated to a quarter of the screen width after subtracting
	 * Utils.dip2px(12.0F). For example, if that call returns 36 on a 1080-pixel screen, each
	 * column is (1080 - 36) / 4 = 261. The grid adapter uses this value as both the cell size and
	 * the thumbnail size.
	 */
	int columnWidth = 0;
	/**
	 * Images toggled in mode 3. The grid adapter reads this list to draw check marks, and the back
	 * button hands it to AlbumSystemActivity.
	 */
	ArrayList<Album> selectedImages = new ArrayList<Album>();
	ViewSwitcher viewSwitcher;
	ListView albumList;
	AlbumListAdapter loader;
	BitmapCache imageCache;
	ImageGridAdapter imageAdapter;
	/**
	 * Indexed by list position in onItemClick, so its order must match the rows the album list
	 * shows.
	 */
	List<Album> albums = new ArrayList<Album>();
	/**
	 * Created with the fragment, so the observer's callbacks arrive on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * MediaChangeObserver reopens this album when the grid page is showing.
	 */
	Album selectedAlbum = null;
	private ImageButton backButton;
	private ImageButton previousButton;
	/**
	 * Values 1, 2 and 3 decide what tapping an image does. Only mode 3 keeps a multi-image
	 * selection and changes the back button.
	 */
	private int mode = 2;
	private TextView titleView;
	private GridView imageGrid;
	private AlbumLoadTask albumTask;
	private LoadAlbumTask imageTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			mode = args.getInt("action", 2);
		}

		// imageCache must exist before onCreateView, because the ImageGridAdapter constructor
		// registers an observer on it.
		imageCache = BitmapCache.getInstance(getActivity()
				.getApplicationContext());
		// With notifyForDescendants set to true, a change to any item under the external images
		// URI triggers a reload. This observer must be unregistered in onDestroy.
		observer = new MediaChangeObserver(this, handler);
		getActivity().getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_album_picker, container,
				false);
		viewSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher);
		backButton = (ImageButton) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		previousButton = (ImageButton) view
				.findViewById(R.id.album_grid_previous_button);
		previousButton.setOnClickListener(this);
		albumList = (ListView) view.findViewById(android.R.id.list);
		albumList.setOnItemClickListener(this);

		imageGrid = (GridView) view.findViewById(R.id.album_image_grid);
		imageGrid.setOnItemClickListener(this);
		imageAdapter = new ImageGridAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		titleView = (TextView) view.findViewById(R.id.title);
		ImageView titleIcon = (ImageView) view.findViewById(R.id.title_icon);
		titleIcon.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.album_pick));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before loadAlbums so that the grid cells and thumbnails have a size before any
		// images are shown.
		columnWidth = (App.screenWidth - (int) Utils.dip2px(12.0F)) / 4;
		loadAlbums();
	}

	void loadAlbums() {
		// Starts a new load only when none has run yet or the previous one has finished, so
		// repeated media notifications do not run loads side by side.
		if (albumTask == null
				|| albumTask.getStatus() == AsyncTask.Status.FINISHED) {
			albumTask = (AlbumLoadTask) new AlbumLoadTask(this)
					.execute();
		}
	}

	// Adds one Album per cursor row, skipping images whose path contains App.albumPath.
	static void readAlbums(Cursor cursor, List<Album> albums) {
		// An empty cursor leaves the list unchanged. moveToFirst is needed because the do-while
		// loop reads the current row before it advances.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String imagePath = cursor.getString(cursor.getColumnIndex("_data"));
				if (!imagePath.contains(App.albumPath)) {
					String albumId = cursor.getString(cursor.getColumnIndex("bucket_id"));
					String albumName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
					int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
					int orientation;
					// Any exception while reading orientation falls back to 0 instead of dropping
					// the row.
					try {
						orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
					} catch (Exception e) {
						e.printStackTrace();
						orientation = 0;
					}
					// getColumnIndex returns -1 when the query has no count column, and the count
					// then defaults to 0.
					int countIndex = cursor.getColumnIndex("count");
					int count = countIndex != -1 ? cursor.getInt(countIndex) : 0;
					Album album = new Album();
					album.setAlbumId(albumId);
					album.setAlbumName(albumName);
					album.setImageId(imageId);
					album.setImagePath(imagePath);
					album.setOrientation(orientation);
					album.setCount(count);
					albums.add(album);
				}
			} while (cursor.moveToNext());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// The activity closes on the album page or in any mode other than 3. In mode 3 on the
			// grid page, the back button returns the selection instead.
			if (mode != 3
					|| viewSwitcher.getDisplayedChild() == 0) {
				getActivity().finish();
			} else {
				// hand the picked images back to the activity
				if (getActivity() instanceof AlbumSystemActivity) {
					((AlbumSystemActivity) getActivity())
							.returnAlbums(selectedImages);
				}
			}
			break;
		// Slides back to the album list and restores the title, then hides this button. In mode 3
		// it also swaps back the icon that onItemClick changed to cancel. goBack depends on this
		// through performClick.
		case R.id.album_grid_previous_button:
			viewSwitcher.setInAnimation(getActivity().getApplicationContext(),
					R.anim.push_left_in);
			viewSwitcher.setOutAnimation(getActivity().getApplicationContext(),
					R.anim.push_right_out);
			viewSwitcher.showPrevious();
			titleView.setText(R.string.album_list_thumbnail_caption);
			v.setVisibility(View.INVISIBLE);
			if (mode == 3) {
				backButton.setImageResource(R.drawable.titlebar_icon_back);
			}
			break;
		}
	}

	/**
	 * Also called by MediaChangeObserver to refresh the open album. The grid is filled by the task
	 * started here.
	 */
	public void openAlbum(Album album) {
		titleView.setText(album.getAlbumName());
		previousButton.setVisibility(View.VISIBLE);

		imageTask = (LoadAlbumTask) new LoadAlbumTask(
				this).execute(album.getAlbumId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// One listener serves both the album list and the image grid, and the parent's id tells
		// them apart.
		switch (parent.getId()) {
		case android.R.id.list: {
			selectedAlbum = albums.get(position);
			if (mode == 3) {
				backButton.setImageResource(R.drawable.ic_cancel);
			}
			openAlbum(selectedAlbum);
			break;
		}
		case R.id.album_image_grid: {
			Album image = imageAdapter.getAlbum(position);
			String imagePath = image.getImagePath();
			// A path that is empty or points to a deleted file gets a toast and no further action.
			if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
				Toast.makeText(getActivity(),
						R.string.album_picker_image_not_found,
						Toast.LENGTH_SHORT).show();
			} else if (!PictureFileHelper.isImageFile(imagePath)) {
				Toast.makeText(getActivity(),
						R.string.album_picker_unsupported_image, Toast.LENGTH_SHORT).show();
			} else {
				// Uri.parse on a plain file path gives a URI with no scheme.
				Uri imageUri = Uri.parse(imagePath);
				if (mode == 2) {
					FragmentActivity activity = getActivity();
					if (activity instanceof AlbumMainActivity) {
						((AlbumMainActivity) activity).addImage(
								imageCache.getCached(image.getImagePath()),
								imageUri, true);
					}
				} else if (mode == 1) {

					FragmentActivity activity = getActivity();
					if (activity instanceof AlbumMainActivity) {
						((AlbumMainActivity) activity).loadImages(false,
								imagePath);
					}

				} else if (mode == 3) {
					// inJustDecodeBounds fills only outWidth and outHeight without decoding
					// pixels. An image is rejected when its longer side exceeds 8000, so 9000x6000
					// is refused and 6000x4000 is accepted.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, opts);
					if (Math.max(opts.outHeight, opts.outWidth) > 8000) {
						Toast.makeText(getActivity(), R.string.error_image_too_large,
								Toast.LENGTH_SHORT).show();
					} else {
						// A second tap on the same image removes it. Matching uses the list's
						// equals-based lookup.
						if (selectedImages.contains(image)) {
							selectedImages.remove(image);
						} else {
							selectedImages.add(image);
						}
						// Redraws the grid so that the check mark of the toggled cell updates.
						imageAdapter.notifyDataSetChanged();
					}
				}
			}

			break;
		}
		}
	}

	/**
	 * Unlike the back button, this ignores mode: on the grid page it always acts as the previous
	 * button.
	 */
	public void goBack() {
		if (viewSwitcher.getDisplayedChild() == 0) {
			getActivity().finish();
		} else {
			previousButton.performClick();
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the observer before super.onDestroy, while getActivity() is still available.
		getActivity().getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}
}
