/*
 * Robolectric tests that enter the album picker, the preview and the info screen from Home,
 * following each started intent the way the app does, and check what each screen hands on. setUp
 * mounts storage, registers MediaStoreProvider under the MediaStore authority and writes three
 * camera JPEGs with staggered modification times. Collection rows come from
 * AlbumCollectionTest.add. Results are read from static state (App.pictureInfo,
 * HDRPreviewActivity's pictures, CollageActivity's selection and bitmaps) and from shadow-recorded
 * intents, results and toasts. Time moves either through Host.settle or through frames, which also
 * advances the shadow clock so animations that repost themselves can finish.
 */
package com.ei.hdrphoto.picture.album;

import static com.ei.hdrphoto.Host.touchAt;
import static com.ei.hdrphoto.picture.album.AlbumCollectionTest.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.collage.CollageActivity;
import com.ei.hdrphoto.media.MediaStoreProvider;
import com.ei.hdrphoto.picture.camera.HDRPreviewActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.setting.SettingPrefs;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.hdrphoto.widget.PinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The album pickers (edit, collage), the preview and the info screen, entered as the app does. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

	private Application app;
	/**
	 * Files DCIM/Camera/c0..c2, indexed as named; the tests expect grid position i to show file
	 * ci.
	 */
	private final List<File> camera = new ArrayList<File>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.mountStorage();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The selection is static and outlives a test, so it is emptied here; the collage test
		// reads entries 0 and 1 of it.
		CollageActivity.getSelectedUris().clear();
		for (int i = 0; i < 3; i++) {
			camera.add(Host.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/c" + i + ".jpg"),
					40, 30, 0xff102030 * (i + 1)));
			// Gives c1 a time 10 s older than c0 and c2 one 20 s older.
			camera.get(i).setLastModified(System.currentTimeMillis() - i * 10000L); // c0 is the newest
		}
	}

	/**
	 * Lets time pass in 5 ms steps, running the main looper's due work one message at a time. The
	 * preview's animations repost themselves until the clock has moved on, which idle() never does.
	 */
	private static void frames(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < millis; t += 5) {
			// At most 100 due messages per step, so a message that reposts itself with no delay
			// cannot hold one step forever; the loop stops early once nothing is due.
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			// Moving the shadow clock makes delayed messages due on the next step; frames(600),
			// for example, is 120 steps.
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
			// A short real pause lets background threads make progress between steps.
			Utils.sleep(2);
		}
	}

	/** Lets time pass, as frames, until the condition holds (fails after 60 s). */
	private static void framesUntil(BooleanSupplier condition) {
		// Between checks of the condition, 50 ms pass as ten 5 ms frames.
		Host.until(condition, () -> frames(50));
	}

	/** On the system albums page: opens the only album (DCIM/Camera) and taps its pictures. */
	private static void pickFromCamera(Activity picker, int... positions) {
		ListView albums = (ListView) picker.findViewById(android.R.id.list);
		// Precondition: the system albums list holds exactly one album.
		assertEquals(1, albums.getAdapter().getCount());
		albums.performItemClick(null, 0, 0);
		// Gives the album's grid time to load before it is looked up.
		Host.settle(600);
		GridView grid = (GridView) picker.findViewById(R.id.album_image_grid);
		for (int position : positions) {
			// The position doubles as the item id; with a null view only the click listener sees
			// it.
			grid.performItemClick(null, position, position);
			Host.settle(100);
		}
	}

	/**
	 * Throws if the id is missing or is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Job 5: the editing picker from Home. One system picture opens the editor on it; on the
	// collection page an HDR pair opens the HDR compare screen with both shots.
	@Test
	public void editPickerOpensEditorOrHdrCompare() throws Exception {
		// A count of 2 makes an HDR pair whose two paths are later checked at index 0 and 1.
		CollectionPicture pair = add("pair", System.currentTimeMillis(), 2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_process_btn).performClick();
		// The request is kept so that a second picker can be opened from the same intent further
		// down.
		Intent request = Host.nextStarted(home);
		AlbumMainActivity picker = (AlbumMainActivity) Host.open(request);
		Host.settle(600);
		// The edit picker has no selection strip at the bottom.
		assertEquals(View.GONE, picker.findViewById(R.id.album_main_bottom).getVisibility());
		// Position 1 is c1, which the editor must receive.
		pickFromCamera(picker, 1);
		AlbumMainActivity first = picker;
		// The lambda needs an effectively final copy, because picker is reassigned below.
		Host.until(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent editor = Host.nextStarted(picker);
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		// The editor gets its picture through the static App.pictureInfo; a thumbnail width of 40
		// matches the 40 by 30 file.
		assertEquals(camera.get(1).getPath(), App.pictureInfo.getPath());
		assertEquals(40, App.pictureInfo.getThumbnail().getWidth());
		assertTrue(picker.isFinishing());

		picker = (AlbumMainActivity) Host.open(request);
		Host.settle(300);
		picker.findViewById(R.id.album_main_tab_collection).performClick();
		// Frames rather than settle, so that the tab switch animation can run to its end.
		frames(600);
		assertTrue(picker.secondTabButton.isSelected());
		PinnedHeaderListView list = Host.find(picker.getWindow().getDecorView(), PinnedHeaderListView.class);
		// The pair is the only collection picture, so it is the first item of the first row.
		list.getChildAt(0).findViewById(R.id.presentation_album_item1).performClick();
		AlbumMainActivity second = picker;
		Host.until(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals(HDRPreviewActivity.class.getName(), Host.nextStarted(picker).getComponent().getClassName());
		assertEquals(pair.getMultiPath()[0], HDRPreviewActivity.leftPicture.getPath());
		assertEquals(pair.getMultiPath()[1], HDRPreviewActivity.rightPicture.getPath());
	}

	// Job 6: the collage's picker. Taps add to the strip (a strip tap takes one out), confirm loads
	// them into the collage and returns OK; the one-picture form returns its pick in "output".
	@Test
	public void collagePickerFillsStripConfirmsAndReturnsSingle() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_collage_btn).performClick();
		// Opening the collage from Home makes it start its picker at once.
		CollageActivity collage = (CollageActivity) Host.open(Host.nextStarted(home));
		Intent request = Host.nextStarted(collage);
		AlbumMainActivity picker = (AlbumMainActivity) Host.open(request);
		Host.settle(600);
		// Three taps give a strip of three and the count "3/9".
		pickFromCamera(picker, 0, 1, 2);
		LinearLayout strip = (LinearLayout) picker.findViewById(R.id.album_main_strip);
		assertEquals(3, strip.getChildCount());
		assertEquals("3/9", text(picker, R.id.album_main_count));
		// Removing strip entry 1 (c1) leaves c0 and c2, the order asserted after confirm.
		strip.getChildAt(1).performClick();
		Host.settle(100);
		assertEquals("2/9", text(picker, R.id.album_main_count));
		picker.findViewById(R.id.album_main_confirm).performClick();
		// Confirm loads the bitmaps first and finishes after that, so the test waits for
		// finishing.
		Host.until(picker::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
		assertEquals(Uri.parse(camera.get(0).getPath()), CollageActivity.getSelectedUris().get(0));
		assertEquals(Uri.parse(camera.get(2).getPath()), CollageActivity.getSelectedUris().get(1));
		// One bitmap is loaded for each selected uri left.
		assertEquals(2, CollageActivity.bitmaps.length);
		assertNotNull(CollageActivity.bitmaps[1]);

		// In the single form one grid tap ends the picker, with no confirm and no strip.
		collage.launchSingleAlbumPick();
		AlbumMainActivity single = (AlbumMainActivity) Host.open(Host.nextStarted(collage));
		Host.settle(600);
		pickFromCamera(single, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
		// The pick comes back as a one-element Uri list under "output".
		ArrayList<Uri> output = shadowOf(single).getResultIntent().getParcelableArrayListExtra("output");
		assertEquals(Uri.parse(camera.get(2).getPath()), output.get(0));
	}

	// The picker's limit: the collage passes its 8 pictures in; they fill the strip, one more
	// makes 9, and a tenth is refused with the limit toast.
	@Test
	public void collagePickerStopsAtTheLimit() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_collage_btn).performClick();
		CollageActivity collage = (CollageActivity) Host.open(Host.nextStarted(home));
		ArrayList<Uri> eight = new ArrayList<Uri>();
		for (int i = 0; i < 8; i++) {
			// Eight files in App.albumPath, loaded into the collage so that the multi picker
			// starts with them.
			eight.add(Uri.fromFile(Host.jpeg(new File(App.albumPath, "in" + i + ".jpg"), 40, 30, 0xff808080)));
		}
		CollageActivity.loadBitmaps(eight);
		collage.launchMultiAlbumPick();
		AlbumMainActivity picker = (AlbumMainActivity) Host.open(Host.nextStarted(collage));
		// The longer settle leaves time to decode eight strip entries.
		Host.settle(1500);
		LinearLayout strip = (LinearLayout) picker.findViewById(R.id.album_main_strip);
		assertEquals(8, strip.getChildCount());
		assertEquals("8/9", text(picker, R.id.album_main_count));
		// The first tap fills the ninth slot; the second is refused, so the strip stays at nine
		// and the limit toast shows.
		pickFromCamera(picker, 0, 1);
		assertEquals(9, strip.getChildCount());
		assertEquals("9/9", text(picker, R.id.album_main_count));
		assertEquals("At most 9 pictures", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the collection from Home and taps item index (0 to 2) of the first row; precondition:
	 * that row holds at least index + 1 pictures. Returns the preview after 300 ms of frames.
	 */
	private PreviewActivity openPreviewFromCollection(int index) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_album_btn).performClick();
		Activity collection = Host.open(Host.nextStarted(home));
		Host.settle(600);
		frames(100);
		ListView list = (ListView) collection.findViewById(android.R.id.list);
		int[] ids = { R.id.presentation_album_item1, R.id.presentation_album_item2, R.id.presentation_album_item3 };
		list.getChildAt(0).findViewById(ids[index]).performClick();
		PreviewActivity preview = (PreviewActivity) Host.open(Host.nextStarted(collection));
		frames(300);
		return preview;
	}

	// Job 7: the preview from a tap in the collection: "n/N" title, pinch zoom, fling to the next
	// picture (an HDR pair offers reprocess), then the actions on the current picture.
	@Test
	public void previewPagesZoomsAndRunsItsActions() throws Exception {
		long now = System.currentTimeMillis();
		// Descending times put a, b and pair in that order, so index 1 opens b as "2/3".
		add("a", now, 1);
		CollectionPicture b = add("b", now - 1, 1);
		CollectionPicture pair = add("pair", now - 2, 2);
		PreviewActivity preview = openPreviewFromCollection(1);
		assertEquals("2/3", text(preview, R.id.preview_title));
		PreviewGallery gallery = (PreviewGallery) preview.findViewById(R.id.preview_gallery);
		PreviewImageView image = (PreviewImageView) gallery.getSelectedView();
		// The scale the picture was fitted at on opening, before any zoom.
		float fit = image.getScale();
		long t = SystemClock.uptimeMillis();
		// A pinch: the fingers start 100 px apart (100 and 200) and end 200 px apart (50 and 250),
		// so the scale doubles.
		touchAt(gallery, MotionEvent.ACTION_DOWN, t, t, 100, 200);
		touchAt(gallery, MotionEvent.ACTION_MOVE, t, t + 10, 100, 200, 200, 200);
		touchAt(gallery, MotionEvent.ACTION_MOVE, t, t + 20, 50, 200, 250, 200);
		assertEquals(2 * fit, image.getScale(), 0.01f);

		// A fresh gesture: a 280 px drag to the left, released after 20 ms, flings to the next
		// picture; 800 ms of frames let the page settle.
		t = SystemClock.uptimeMillis();
		touchAt(gallery, MotionEvent.ACTION_DOWN, t, t, 300, 200);
		touchAt(gallery, MotionEvent.ACTION_MOVE, t, t + 10, 200, 200);
		touchAt(gallery, MotionEvent.ACTION_UP, t, t + 20, 20, 200);
		frames(800);
		assertEquals("3/3", text(preview, R.id.preview_title));
		assertEquals(pair.get_id(), preview.currentPicture().get_id());
		// The reprocess button shows only for an HDR pair, here the third picture.
		assertEquals(View.VISIBLE, preview.reprocessButton.getVisibility());
		preview.reprocessButton.performClick();
		PreviewActivity first = preview;
		framesUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(HDRPreviewActivity.class.getName(), Host.nextStarted(preview).getComponent().getClassName());
		assertEquals(pair.getMultiPath()[1], HDRPreviewActivity.rightPicture.getPath());

		// A fresh preview on b; the pair still exists, so there are three pictures again.
		preview = openPreviewFromCollection(1);
		preview.findViewById(R.id.preview_export).performClick();
		// The toast text is built from the string resource and the export directory.
		String exported = app.getString(R.string.pdb_toast_save_message_v2, SettingPrefs.getExportDir());
		framesUntil(() -> exported.equals(ShadowToast.getTextOfLatestToast()));
		preview.findViewById(R.id.preview_share).performClick();
		assertEquals(ShareV2Activity.class.getName(), Host.nextStarted(preview).getComponent().getClassName());
		// Share hands b on through App.pictureInfo.
		assertEquals(b.getPath(), App.pictureInfo.getPath());
		frames(800);
		preview.findViewById(R.id.preview_resize).performClick();
		PreviewActivity second = preview;
		framesUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), Host.nextStarted(preview).getComponent().getClassName());
		assertEquals(b.getPath(), App.pictureInfo.getPath());
		// Resize marks the picture as coming from the album.
		assertTrue(App.pictureInfo.isFromAlbum());

		// Deleting asks first in a ChoiceDialog; the positive button confirms.
		preview.findViewById(R.id.preview_delete).performClick();
		((ChoiceDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positive_button).performClick();
		// Waits until the row is gone from the database and the title has dropped to a total of 2.
		framesUntil(() -> PictureQuery.count(app) == 2 && text(second, R.id.preview_title).endsWith("/2"));
		assertFalse(new File(b.getPath()).exists());

		preview.findViewById(R.id.preview_collage).performClick();
		Intent collage = Host.nextStarted(preview);
		assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
		// The collage is started on the current picture's path and id, with 0 as its origin extra,
		// and the preview finishes.
		assertEquals(preview.currentPicture().getPath(), collage.getStringExtra(CollageActivity.picUrlExtra));
		assertEquals(preview.currentPicture().get_id(), collage.getIntExtra("selectID", -1));
		assertEquals(0, collage.getIntExtra(CollageActivity.intentFromExtra, -1));
		assertTrue(preview.isFinishing());
	}

	// Job 8: the info screen from the preview's toggle: thumbnail, size, device, file size, date;
	// a located picture, with a network up, gets the map page, centred when it has loaded; the
	// thumbnail service's broadcast reloads the pictures.
	@Test
	public void detailShowsInfoAndMapForLocatedPicture() throws Exception {
		long now = System.currentTimeMillis();
		// The coordinates and device are set on the entity and then written back through
		// PictureQuery.update.
		CollectionPicture located = add("located", now, 1);
		located.setLatitude(31.5);
		located.setLogitude(121.25);
		located.setDevice("Model X");
		PictureQuery.update(app, located);
		// The only picture, so index 0.
		PreviewActivity preview = openPreviewFromCollection(0);
		preview.findViewById(R.id.preview_toggle).performClick();
		Intent info = Host.nextStarted(preview);
		assertEquals(DetailActivity.class.getName(), info.getComponent().getClassName());
		DetailActivity detail = (DetailActivity) Host.open(info);
		frames(300);

		View page = ((PreviewGallery) detail.findViewById(R.id.preview_gallery)).getSelectedView();
		assertNotNull(((android.widget.ImageView) page.findViewById(R.id.vgi_left_iv_left_thumbnail)).getDrawable());
		// Size and file size come from the 40 by 30 JPEG on disk; the file size is printed in
		// bytes followed by "Byte".
		assertEquals("Size: 40 X 30", ((TextView) page.findViewById(R.id.vgi_left_tv_size)).getText().toString());
		assertEquals("Device: Model X", ((TextView) page.findViewById(R.id.vgi_left_tv_device)).getText().toString());
		long length = new File(located.getPath()).length();
		assertEquals("File size: " + length + "Byte", ((TextView) page.findViewById(R.id.vgi_left_tv_file_size)).getText().toString());
		// The date is checked with the app's short date format applied to the creation time.
		assertTrue(((TextView) page.findViewById(R.id.vgi_left_tv_creation_date)).getText().toString()
				.contains(new java.text.SimpleDateFormat(app.getString(R.string.common_date_format_short)).format(now)));

		// The map is a WebView found inside the map container of the selected page.
		WebView map = Host.find(page.findViewById(R.id.vgi_left_fl_map_view), WebView.class);
		assertEquals("file:///android_asset/googlemap.html", shadowOf(map).getLastLoadedUrl());
		// The \A delimiter reads the whole asset as one token, which must define the initialize
		// function the page calls.
		try (java.util.Scanner page2 = new java.util.Scanner(app.getAssets().open("googlemap.html")).useDelimiter("\\A")) {
			assertTrue(page2.next().contains("function initialize(lat, lng)"));
		}
		// The shadow WebView loads nothing, so the test reports the page as finished itself.
		shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/googlemap.html");
		// Once loaded, the map is centred by a javascript URL carrying latitude then longitude.
		assertEquals("javascript:initialize(31.5,121.25)", shadowOf(map).getLastLoadedUrl());

		// The thumbnail service's broadcast reloads the pictures.
		add("second", now - 5, 1);
		// After this broadcast the adapter reloads and sees the second picture added above.
		app.sendBroadcast(new Intent("com.ei.hdrphoto.service.Finsh_ThumbNail"));
		frames(100);
		assertEquals(2, detail.adapter.getCount());
	}
}
