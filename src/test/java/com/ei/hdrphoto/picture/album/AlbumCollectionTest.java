/*
 * Exercises the album collection screen opened from Home, over real JPEGs written to the album and
 * thumbnail folders and rows inserted through PictureQuery. setUp mounts storage and registers
 * MediaStoreProvider for the media store authority before each test, so export and the system
 * albums screen can query it. Each test fills the database with add(), opens the screen with
 * openFromHome(), and reaches the list's picture cells through cell(). cell() finds the row and
 * slot from a picture's index. Clicks are followed by settling the main looper so the list,
 * dialogs and queued work finish before assertions.
 */
package com.ei.hdrphoto.picture.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.media.MediaStoreProvider;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.setting.SettingPrefs;
import com.ei.hdrphoto.widget.ChoiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The collection manager (Home's album button) on real files: grouping, open, select, delete, export, import. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCollectionTest {

	/**
	 * One day in milliseconds, used to put pictures on an earlier date than now.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	private Application app;
	private AlbumCollectionActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.mountStorage();
		// The media store queries in the export and import tests are answered by this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** A collection row for one picture (two for an HDR pair), with its small and medium thumbnails. */
	static CollectionPicture add(String name, long time, int files) throws Exception {
		// Each file index gets its own JPEG plus a small and a medium thumbnail named from name
		// and the index, so add("pair", t, 2) writes pair0 and pair1 files.
		String[] paths = new String[files];
		String[] small = new String[files];
		String[] medium = new String[files];
		for (int i = 0; i < files; i++) {
			paths[i] = Host.jpeg(new File(App.albumPath, name + i + ".jpg"), 40, 30, 0xff3060a0).getPath();
			small[i] = Host.jpeg(new File(App.thumbnailPath, name + i + "_s.jpg"), 40, 30, 0xff20a020).getPath();
			medium[i] = Host.jpeg(new File(App.thumbnailPath, name + i + "_m.jpg"), 40, 30, 0xff20a020).getPath();
		}
		CollectionPicture picture = new CollectionPicture();
		picture.setMultiPath(paths);
		picture.setAddTimestamp(time);
		picture.setMultiSmallThumbnail(small);
		picture.setMultiMediumThumbnail(medium);
		// More than one file marks the row as an HDR pair.
		picture.setHdr(files > 1 ? 1 : 0);
		// The returned row is what tests later compare ids and paths against.
		return PictureQuery.insert(RuntimeEnvironment.getApplication(), picture);
	}

	private void openFromHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_album_btn).performClick();
		// The album button must start the collection activity; the cast fails if it starts
		// anything else.
		activity = (AlbumCollectionActivity) Host.open(Host.nextStarted(home));
		Host.settle(600);
		list = (ListView) activity.findViewById(android.R.id.list);
	}

	private AlbumAdapter adapter() {
		return (AlbumAdapter) list.getAdapter();
	}

	/** The cell of the index-th picture of the list (the cells' tags hold it). */
	private AlbumImageItem cell(int index) {
		int[] ids = { R.id.presentation_album_item1, R.id.presentation_album_item2,
				R.id.presentation_album_item3, R.id.presentation_album_item4 };
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the list lays out
		// Four pictures per row: index 5 is row 1, slot 1. The first visible position is
		// subtracted because getChildAt counts only visible rows.
		View row = list.getChildAt(index / 4 - list.getFirstVisiblePosition());
		return (AlbumImageItem) row.findViewById(ids[index % 4]);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		Host.settle(300);
	}

	private static String day(long time) {
		// Formats a timestamp in the local zone as the date headers are expected to show it.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	// Job 1 and the grouping rule: newest date first, four a row (a group's last row padded), a
	// header over each group's first row with its count; the pinned header is pushed by the next
	// group at a group's last row. A new row in the database reloads the list.
	@Test
	public void collectionGroupsByDateFourARowWithPinnedHeaderAndReloads() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			// Adding i keeps the old pictures' timestamps distinct within the same earlier day.
			add("old" + i, now - 3 * DAY + i, 1);
		}
		for (int i = 0; i < 5; i++) {
			add("new" + i, now - i, 1);
		}
		openFromHome();

		// Seven pictures make three rows: today's five fill one full row and one padded row, and
		// the older two fill one padded row.
		assertEquals(3, list.getCount());
		assertEquals(7, adapter().getTotalCount());
		String[] dates = { day(now), null, day(now - 3 * DAY) };
		String[] counts = { "5 pictures", null, "2 pictures" };
		// Expected item index per row: row 1, the last row of a group with another group below it,
		// gives 2, and the others give 1.
		int[] pinned = { 1, 2, 1 };
		for (int row = 0; row < 3; row++) {
			View view = list.getChildAt(row);
			View header = view.findViewById(R.id.presentation_album_item_header);
			assertEquals(dates[row] == null ? View.GONE : View.VISIBLE, header.getVisibility());
			if (dates[row] != null) {
				assertEquals(dates[row], ((TextView) view.findViewById(R.id.presentation_album_date)).getText());
				assertEquals(counts[row], ((TextView) view.findViewById(R.id.presentation_album_count)).getText());
			}
			assertEquals(pinned[row], adapter().getItemIndex(row));
		}
		// Pictures 5 to 7 pad the first group's second row.
		assertEquals(View.VISIBLE, cell(4).getVisibility());
		// Index 5 is the second slot of row 1, a padding slot of today's group, so it is hidden.
		assertEquals(View.GONE, cell(5).getVisibility());
		// Index 8 is the first slot of row 2, the older group's first picture.
		assertEquals(View.VISIBLE, cell(8).getVisibility());

		add("later", now + 1000, 1);
		Host.settle(600);
		assertEquals(8, adapter().getTotalCount());
		// The newer picture joins today's group, making six, so the former padding slot now shows
		// a picture.
		assertEquals(View.VISIBLE, cell(5).getVisibility());
	}

	// Job 2: a tap opens the preview on the picture; a picture whose file is gone gives a toast.
	@Test
	public void tapOpensPreviewOrToastsForMissingFile() throws Exception {
		long now = System.currentTimeMillis();
		CollectionPicture kept = add("kept", now, 1);
		CollectionPicture gone = add("gone", now - 1, 1);
		openFromHome();

		// Newest first: cell 0 is kept and cell 1 is gone, one millisecond older.
		cell(0).performClick();
		Intent preview = Host.nextStarted(activity);
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(kept.get_id(), preview.getIntExtra("selectID", -1));

		assertTrue(new File(gone.getPath()).delete());
		cell(1).performClick();
		// With its file deleted, tapping gone starts nothing and only shows the missing-file
		// toast.
		assertNull(Host.nextStarted(activity));
		assertEquals(app.getString(R.string.presentation_album_no_file_tip), ShadowToast.getTextOfLatestToast());
	}

	// The info page of an HDR pair (preview, then its toggle) shows both thumbnails side by side.
	@Test
	public void infoPageOfPairShowsBothThumbnails() throws Exception {
		add("pair", System.currentTimeMillis(), 2);
		openFromHome();
		cell(0).performClick();
		Activity preview = Host.open(Host.nextStarted(activity));
		Host.settle(300);
		preview.findViewById(R.id.preview_toggle).performClick();
		Activity info = Host.open(Host.nextStarted(preview));
		Host.settle(300);

		View left = info.findViewById(R.id.vgi_left_iv_left_thumbnail);
		View right = info.findViewById(R.id.vgi_left_iv_right_thumbnail);
		int[] leftAt = new int[2];
		int[] rightAt = new int[2];
		left.getLocationInWindow(leftAt);
		right.getLocationInWindow(rightAt);
		// The right thumbnail is a quarter of the screen wide and begins no earlier than the left
		// one ends.
		assertEquals(App.screenWidth / 4, right.getWidth());
		assertTrue(rightAt[0] >= leftAt[0] + left.getWidth());
	}

	// Job 3 and the delete rule: select one, select all; export copies every file to the export
	// folder and the media store with the saved toast; delete after the confirm removes the
	// originals, both thumbnails of each and the rows.
	@Test
	public void selectExportAndDeleteAfterConfirm() throws Exception {
		long now = System.currentTimeMillis();
		CollectionPicture single = add("single", now, 1);
		CollectionPicture pair = add("pair", now - 1, 2);
		openFromHome();
		View delete = activity.findViewById(R.id.presentation_album_delete);
		// Delete stays disabled until edit mode has a selection.
		assertFalse(delete.isEnabled());

		click(R.id.presentation_album_edit);
		// In edit mode a tap checks only the tapped cell.
		cell(1).performClick();
		assertTrue(cell(1).isChecked());
		assertFalse(cell(0).isChecked());
		assertTrue(delete.isEnabled());
		click(R.id.presentation_album_select_all);
		assertEquals(2, adapter().getSelectedPictures().size());

		click(R.id.presentation_album_share);
		File exportDir = new File(SettingPrefs.getExportDir());
		String saved = app.getString(R.string.pictures_saved, exportDir.getPath());
		Host.until(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		File[] exported = exportDir.listFiles((dir, name) -> name.endsWith(".jpg"));
		// The single picture's one file and the pair's two give three exported JPEGs.
		assertEquals(3, exported.length);
		for (File file : exported) {
			// Each export must have exactly one media store row with its path in _data.
			try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "_id", "bucket_display_name", "date_added" }, "_data=?",
					new String[] { file.getPath() }, null)) {
				assertEquals(1, row.getCount());
			}
		}
		// Export clears the selection, so select all is clicked again before delete.
		assertTrue(adapter().getSelectedPictures().isEmpty());

		click(R.id.presentation_album_select_all);
		click(R.id.presentation_album_delete);
		ChoiceDialog confirm = (ChoiceDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.positive_button).performClick();
		// Polls until both the table and the list are empty before checking the files.
		Host.until(() -> PictureQuery.count(app) == 0 && list.getCount() == 0);
		List<String> files = new ArrayList<String>();
		for (CollectionPicture picture : new CollectionPicture[] { single, pair }) {
			for (String[] set : new String[][] { picture.getMultiPath(), picture.getMultiSmallThumbnail(),
					picture.getMultiMediumThumbnail() }) {
				for (String path : set) {
					files.add(path);
				}
			}
		}
		// Three originals, three small and three medium thumbnails across the two rows.
		assertEquals(9, files.size());
		for (String path : files) {
			assertFalse(path, new File(path).exists());
		}
		assertEquals(0, PictureQuery.count(app));
		assertEquals(0, list.getCount());
	}

	// Job 4 and the import rule: the system albums screen lists the media store's albums; the
	// pictures picked in one are copied into the album folder as new rows, with GPS (minutes may
	// carry a fraction) and model from their EXIF.
	@Test
	public void importFromSystemAlbumsCopiesWithExif() throws Exception {
		File camera = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
		File located = Host.jpeg(new File(camera, "located.jpg"), 40, 30, 0xffa03030);
		ExifInterface exif = new ExifInterface(located.getPath());
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,30/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,1530/100,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
		exif.setAttribute(ExifInterface.TAG_MODEL, "Model X");
		exif.saveAttributes();
		File plain = Host.jpeg(new File(camera, "plain.jpg"), 40, 30, 0xff30a030);
		// A picture in another folder makes a second album, so the system screen lists two.
		Host.jpeg(new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Shots/other.jpg"), 40, 30, 0xff3030a0);
		openFromHome();

		click(R.id.presentation_album_system_button);
		Intent request = Host.nextStarted(activity);
		assertEquals(AlbumSystemActivity.class.getName(), request.getComponent().getClassName());
		AlbumSystemActivity system = Robolectric.buildActivity(AlbumSystemActivity.class, request).setup().get();
		Host.settle(600);
		ListView albums = (ListView) system.findViewById(android.R.id.list);
		assertEquals(2, albums.getAdapter().getCount());
		// The album order is not assumed; the Camera album's index is looked up.
		int index = "Camera".equals(((com.ei.hdrphoto.picture.entity.Album) albums.getAdapter().getItem(0))
				.getAlbumName()) ? 0 : 1;
		assertEquals(2, ((com.ei.hdrphoto.picture.entity.Album) albums.getAdapter().getItem(index)).getCount());
		albums.performItemClick(null, index, index);
		Host.settle(600);
		GridView grid = (GridView) system.findViewById(R.id.album_image_grid);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		// Back after picking gives RESULT_OK and finishes the system screen. Its result intent is
		// then fed to the collection screen as the answer to the request.
		system.findViewById(R.id.back_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(system).getResultCode());
		assertTrue(system.isFinishing());

		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(system).getResultIntent());
		Host.until(() -> PictureQuery.count(app) == 2 && adapter().getTotalCount() == 2);
		List<CollectionPicture> rows = PictureQuery.queryAll(app);
		assertEquals(2, rows.size());
		assertEquals(2, adapter().getTotalCount());
		for (CollectionPicture row : rows) {
			File copy = new File(row.getPath());
			assertEquals(new File(App.albumPath), copy.getParentFile());
			// Copies are matched to their source by byte length; the EXIF tags written into
			// located.jpg set it apart from plain.jpg.
			boolean fromLocated = Files.readAllBytes(copy.toPath()).length == located.length();
			assertArrayEquals(Files.readAllBytes((fromLocated ? located : plain).toPath()),
					Files.readAllBytes(copy.toPath()));
			// Latitude 31 degrees 30 minutes north gives 31 + 30/60 = 31.5. Longitude 121 degrees
			// and 1530/100 = 15.3 minutes west gives -(121 + 15.3/60) = -121.255.
			assertEquals(fromLocated ? 31.5 : 0, row.getLatitude(), 1e-6);
			assertEquals(fromLocated ? -121.255 : 0, row.getLogitude(), 1e-6);
			// The plain copy has no model and zero coordinates.
			assertEquals(fromLocated ? "Model X" : null, row.getDevice());
		}
	}
}
