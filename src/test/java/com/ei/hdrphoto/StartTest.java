/*
 * Robolectric tests that drive the app's start-up screens and check what they leave behind: files
 * in the album, preferences, a scheduled alarm, started intents and database rows. Most tests seed
 * the default shared preferences before building an activity, because the routes out of Splash
 * follow those values. Each test then reads the intent the activity's shadow recorded. setUp
 * mounts storage through Host before every test, and the one test without storage overrides that
 * state itself. The APN test installs a provider that throws, and the image test sends a 3x2 PNG
 * through the engine's image handles.
 */
package com.ei.hdrphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.collage.CollageActivity;
import com.ei.hdrphoto.network.ApnUtil;
import com.ei.hdrphoto.picture.album.AlbumCollectionActivity;
import com.ei.hdrphoto.picture.album.AlbumMainActivity;
import com.ei.hdrphoto.picture.camera.CameraActivity;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.receiver.NotifyPushReceiver;
import com.ei.hdrphoto.recommend.RecommendAppsActivity;
import com.ei.hdrphoto.setting.SettingActivity;
import com.ei.hdrphoto.setting.SettingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** App init, Splash's routes, the guide and Home's buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The application context, set again before each test by setUp.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Storage is mounted before every test. splashWithoutStorageShowsExitDialog sets a removed
		// state on top of this.
		Host.mountStorage();
	}

	@Test
	public void appInitPreparesAlbumPrefsScaleAndPushAlarm() {
		// App.albumPath is already set before any test body runs, so app start-up alone must have
		// created the album and its hidden folders.
		File album = new File(App.albumPath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Fotor"), album);
		// Both the album and its thumbnail folder need a .nomedia marker.
		assertTrue(new File(album, ".nomedia").exists());
		assertTrue(new File(App.thumbnailPath, ".nomedia").exists());
		assertEquals(new File(album, ".thumbnail").getPath(), App.thumbnailPath);
		assertNotNull(App.prefs);
		// The expected scale factor of 1 comes from the test's default screen.
		assertEquals(1f, App.scaleFactor, 0f);
		// Reads the alarm that start-up left with the shadow AlarmManager. A null here means no
		// alarm was set at all.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm's PendingIntent must point at NotifyPushReceiver by component class name.
		Intent pull = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotifyPushReceiver.class.getName(), pull.getComponent().getClassName());
	}

	/** A phone that lets only system apps read its APN settings: the APN type is unknown, no crash. */
	@Test
	public void refusedApnQueryGivesUnknownApnType() {
		// Registers the refusing provider under the telephony authority, the one the platform's
		// APN table is queried through.
		Robolectric.setupContentProvider(RefusingApnProvider.class, "telephony");
		assertEquals("unknown", ApnUtil.getApnType(context));
	}

	/** The telephony provider of such a phone: its APN table refuses a query. */
	public static class RefusingApnProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query fails here, whatever its URI or projection. ApnUtil must catch this and
			// answer "unknown".
			throw new SecurityException("No permission to access APN settings");
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations are never reached by the test, so they return neutral
			// values.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** EXIF 0, rotate 90, flip left-right, rotate 180: applied as one flip and one rotation. */
	@Test
	public void applyRotationAndFlipComposesMixedSteps() throws Exception {
		Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		// The six pixels differ only in their low byte, so each output position shows which source
		// pixel ended up there.
		int[] pixels = { 0xff000001, 0xff000002, 0xff000003, 0xff000004, 0xff000005, 0xff000006 };
		source.setPixels(pixels, 0, 3, 0, 0, 3, 2);
		File file = new File(context.getCacheDir(), "steps.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The engine loads the PNG from disk and returns an int handle, not a Bitmap.
		int image = Utils.createIplImageByPath(file.getPath());

		int result = App.applyRotationAndFlip(Arrays.asList(0, 90, -1, 180), image);

		// Step by step: 1 2 3 / 4 5 6 turns to 4 1 / 5 2 / 6 3, flips to 1 4 / 2 5 / 3 6, then
		// turns half way to 6 3 / 5 2 / 4 1.
		Bitmap out = Utils.getBitmapFromIplImage(result);
		// Quarter and half turns add up to three quarters, which swaps the sides: the 3x2 source
		// becomes 2 wide and 3 high.
		assertEquals(2, out.getWidth());
		assertEquals(3, out.getHeight());
		int[] got = new int[6];
		// A stride of 2 reads the 2x3 result row by row, so the array order matches the rows of
		// the expected grid.
		out.getPixels(got, 0, 2, 0, 0, 2, 3);
		assertArrayEquals(new int[] { 0xff000006, 0xff000003, 0xff000005, 0xff000002, 0xff000004,
				0xff000001 }, got);
		Utils.releaseIplImage(result);
		Utils.releaseIplImage(result);
	}

	@Test
	public void splashWithoutStorageShowsExitDialog() {
		// A removed card overrides the storage mounted in setUp, which sends Splash to its
		// no-storage dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.msg_noSdcard), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(0);
		// Confirming the dialog only finishes Splash, and it opens no other screen.
		assertTrue(splash.isFinishing());
		assertNull(Host.nextStarted(splash));
	}

	@Test
	public void splashFirstLaunchProbesCameraThenOpensHome() {
		// Empty picture sizes mean the camera has never been probed, which is the first-launch
		// route.
		assertTrue(SettingPrefs.getSupportedPictureSizes().isEmpty());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Home opens only after the probe, so the test waits until a start has been recorded.
		Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), Host.nextStarted(splash).getComponent().getClassName());
		assertFalse(SettingPrefs.getSupportedPictureSizes().isEmpty());
		// The probe also stores the camera's parameters, zoom support among them, in their own
		// preference file.
		assertTrue(context.getSharedPreferences("camera_params", Context.MODE_PRIVATE).contains("zoom_support"));
		// Unlike the later-launch route, the first-launch route leaves Splash unfinished after
		// starting Home.
		assertFalse(splash.isFinishing());
	}

	@Test
	public void splashLaterLaunchOpensHomeOrCameraAndScansAlbum() throws Exception {
		// A stored size list marks the camera as already probed, so Splash takes the later-launch
		// route with no probe.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("support_picture_size", "[{\"width\":640,\"height\":480}]").commit();
		// A picture already in the album before launch lets the test check that Splash scans it
		// into the database.
		Host.jpeg(new File(App.albumPath, "old.jpg"), 8, 8, Color.GRAY);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), Host.nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The scan runs in the background, so the test waits until exactly one row exists.
		Host.until(() -> PictureQuery.count(context) == 1);
		assertNotNull(PictureQuery.findByPath(context, new File(App.albumPath, "old.jpg").getPath()));

		// With launch_home set, Splash opens the camera in mode 0 instead of Home.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("launch_home", true).commit();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent camera = Host.nextStarted(splash);
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(0, camera.getIntExtra("mode", -1));
	}

	@Test
	public void guideSavesFollowChoiceAndEntersHome() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("support_picture_size", "[{\"width\":640,\"height\":480}]")
				.putBoolean("show_guide_1", false).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent guideIntent = Host.nextStarted(splash);
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_guide_1", false));

		GuideActivity guide = (GuideActivity) Host.open(guideIntent);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_pager);
		// Jumps to the last page of the pager before the check box and the enter button are used.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Host.settle(0);
		((CheckBox) guide.findViewById(R.id.guide_weibo_checkbox)).setChecked(true);
		guide.findViewById(R.id.guide_enter_app).performClick();
		// The checked box is saved as follow_us only when the enter button is pressed.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("follow_us", false));
		assertEquals(HomeActivity.class.getName(), Host.nextStarted(guide).getComponent().getClassName());
	}

	@Test
	public void homeButtonsOpenTheirScreensAndBackgroundCycles() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The test expects a stored background index of 2 after a single Home launch from clean
		// preferences.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("back_ground", 0));
		// Each row holds a button id, the screen it must start, the extra to check (null for none)
		// and that extra's expected int.
		Object[][] buttons = { { R.id.home_camera_btn, CameraActivity.class, "mode", 0 },
				{ R.id.home_hdr_camera_btn, CameraActivity.class, "mode", 1 },
				{ R.id.home_collage_btn, CollageActivity.class, null, 0 },
				{ R.id.home_process_btn, AlbumMainActivity.class, "action", 1 },
				{ R.id.home_set_btn, SettingActivity.class, null, 0 },
				{ R.id.home_hot_app_btn, RecommendAppsActivity.class, null, 0 },
				{ R.id.home_album_btn, AlbumCollectionActivity.class, null, 0 } };
		for (Object[] button : buttons) {
			home.findViewById((Integer) button[0]).performClick();
			// The started intent is read right after each click, so each intent is matched to its
			// own button.
			Intent started = Host.nextStarted(home);
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
			// Rows whose extra name is null check only the target class.
			if (button[2] != null) {
				assertEquals(button[3], started.getIntExtra((String) button[2], -1));
			}
		}
	}
}
