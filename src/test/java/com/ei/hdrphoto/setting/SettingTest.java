/*
 * Runs each job of SettingActivity as a user would. openSettings builds HomeActivity, taps its
 * settings button and opens the activity that tap started; SettingShareTest uses it as well.
 * rowsOf opens a row's ChoiceDialog and returns its entries with the checked one marked "*", and
 * choose taps an entry and checks that the dialog closed. The last test follows each saved choice
 * to the code that reads it: the camera's picture size, the share copy's pixel count and the
 * export folder.
 */
package com.ei.hdrphoto.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.SplashActivity;
import com.ei.hdrphoto.cache.ShareImageHelper;
import com.ei.hdrphoto.media.MediaStoreProvider;
import com.ei.hdrphoto.picture.album.PictureFileHelper;
import com.ei.hdrphoto.picture.camera.CameraActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.widget.ChoiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings screen's jobs, entered from Home's settings button. Feedback (job 5) is in
 * UpdateCheckTest; share accounts (job 6) in SettingShareTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Host.mountStorage();
	}

	/**
	 * Package-private so that SettingShareTest opens settings in the same way.
	 */
	static SettingActivity openSettings() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_set_btn).performClick();
		return (SettingActivity) Host.open(Host.nextStarted(home));
	}

	/** Taps a settings row; the choice dialog it shows, as its rows ("*" marks the checked one). */
	private static List<String> rowsOf(SettingActivity settings, int row) {
		settings.findViewById(row).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		// Each row is built through getView with no recycled view, so its checked state comes from
		// the adapter alone.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CheckedTextView text = (CheckedTextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.checked_item);
			rows.add((text.isChecked() ? "*" : "") + text.getText());
		}
		return rows;
	}

	/** Taps a row of the open choice dialog; the dialog closes. */
	private static void choose(int index) {
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(android.R.id.list)).performItemClick(null, index, index);
		Host.settle(0);
		assertFalse(dialog.isShowing());
	}

	private static int pixels(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		// inJustDecodeBounds reads only the header, so the size is known without decoding any
		// pixels. For example, 1600 x 1200 gives 1920000.
		return bounds.outWidth * bounds.outHeight;
	}

	// Job 1: the sizes the splash probe found, the current one checked; the choice is saved.
	@Test
	public void pictureSizeListsProbedSizesAndSavesTheChoice() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits until SettingPrefs holds the sizes Splash probed, then settles 200 ms more before
		// settings opens.
		Host.until(() -> !SettingPrefs.getSupportedPictureSizes().isEmpty());
		Host.settle(200);
		SettingActivity settings = openSettings();
		// Before any choice is made, the largest probed size, 1600 x 1200, is the checked row.
		assertEquals(Arrays.asList("640 x 480", "800 x 600", "1024 x 768", "*1600 x 1200"),
				rowsOf(settings, R.id.image_pixel));
		choose(1);
		assertEquals(800, SettingPrefs.getCurrentPictureSize().width);
		assertEquals(600, SettingPrefs.getCurrentPictureSize().height);
		// Opening the dialog again shows the mark moved to the chosen row.
		assertEquals("*800 x 600", rowsOf(settings, R.id.image_pixel).get(1));
	}

	// Job 2: the share sizes with the saved one checked (0.9 MP at first); the choice is saved.
	@Test
	public void sharePixelChoiceIsSaved() throws Exception {
		SettingActivity settings = openSettings();
		List<String> rows = rowsOf(settings, R.id.share_pixel);
		assertEquals(3, rows.size());
		// Row 1 is checked at first. Choosing row 0 stores 300000 pixels.
		assertTrue(rows.get(1).startsWith("*"));
		choose(0);
		assertEquals(300000, SettingPrefs.getSharePixel());
		assertTrue(rowsOf(settings, R.id.share_pixel).get(0).startsWith("*"));
	}

	// Job 3: Home at first; the camera chosen is saved and the next launch opens the camera.
	@Test
	public void launchScreenChoiceIsFollowedBySplash() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("support_picture_size", "[{\"width\":640,\"height\":480}]").commit();
		SettingActivity settings = openSettings();
		assertEquals(Arrays.asList("*Home screen", "Camera"), rowsOf(settings, R.id.format));
		choose(1);
		assertTrue(SettingPrefs.isLaunchHome());
		assertEquals("*Camera", rowsOf(settings, R.id.format).get(1));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With Camera saved, the next Splash launch starts CameraActivity instead of Home.
		assertEquals(CameraActivity.class.getName(), Host.nextStarted(splash).getComponent().getClassName());
	}

	/**
	 * Registers an activity with an ACTION_SEND filter in the default category for any MIME type,
	 * so that a query for send apps on the package manager shadow finds it.
	 */
	private void sendApp(String pkg, String activity) throws Exception {
		ComponentName name = new ComponentName(pkg, activity);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(name);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("*/*");
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(name, filter);
	}

	// Job 4: the bluetooth, mail and messaging apps that take ACTION_SEND are listed; the one
	// chosen gets the send intent with the app's subject and text.
	@Test
	public void shareAppListsSendAppsAndSendsToTheChoice() throws Exception {
		sendApp("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
		sendApp("com.example.mail", "com.example.mail.ComposeMailActivity");
		sendApp("com.example.notes", "com.example.notes.NewNoteActivity");
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.history).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Three apps take ACTION_SEND, yet the list has only two rows; row 1 is the mail app.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		Intent send = Host.nextStarted(settings);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.example.mail.ComposeMailActivity", send.getComponent().getClassName());
		assertEquals(context.getString(R.string.setting_share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context.getString(R.string.setting_share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// The share-app branches: no app says so; a single app is sent to at once, with no list.
	@Test
	public void shareAppWithNoneSaysSoWithOneSendsAtOnce() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.history).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// With no send app registered, the tap shows the history_empty message in an alert dialog
		// instead of a list.
		assertEquals(context.getString(R.string.history_empty), shadowOf(dialog).getMessage().toString());

		sendApp("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
		// Settings is opened again after the bluetooth app is registered. With a single app, no
		// list appears and the send intent starts at once.
		settings = openSettings();
		settings.findViewById(R.id.history).performClick();
		assertEquals("com.android.bluetooth.opp.BluetoothOppLauncherActivity",
				Host.nextStarted(settings).getComponent().getClassName());
	}

	// Job 7: from DCIM up to the storage root (no further; the album and hidden folders not
	// listed), down into a folder, confirm: saved as the export folder.
	@Test
	public void exportFolderBrowsedAndChosen() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// Folders are made under the storage root, including a dot folder. The export screen opens
		// in DCIM.
		new File(root, "DCIM/Camera").mkdirs();
		new File(root, "Pictures/Trips").mkdirs();
		new File(root, ".hidden").mkdirs();
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.export).performClick();
		SettingExportActivity export = (SettingExportActivity) Host.open(Host.nextStarted(settings));
		TextView path = (TextView) export.findViewById(R.id.path);
		ListView list = (ListView) export.findViewById(R.id.list);
		assertEquals(new File(root, "DCIM").getPath(), path.getText().toString());

		export.findViewById(R.id.up).performClick();
		assertEquals(root.getPath(), path.getText().toString());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		assertTrue(names.containsAll(Arrays.asList("DCIM", "Pictures")));
		assertTrue(new File(App.albumPath).isDirectory());
		// The album folder exists yet is not offered, and neither is the dot folder.
		assertFalse(names.contains(new File(App.albumPath).getName()) || names.contains(".hidden"));
		// A second up at the root stays there and shows the setting_export_to_root toast.
		export.findViewById(R.id.up).performClick();
		assertEquals(context.getString(R.string.setting_export_to_root), ShadowToast.getTextOfLatestToast());
		assertEquals(root.getPath(), path.getText().toString());

		// The index of Pictures is looked up, so the test does not depend on list order.
		int pictures = names.indexOf("Pictures");
		list.performItemClick(null, pictures, pictures);
		assertEquals(new File(root, "Pictures").getPath(), path.getText().toString());
		// Inside Pictures, row 0 is Trips, its only subfolder. Confirm then saves the path now
		// shown.
		list.performItemClick(null, 0, 0);
		export.findViewById(R.id.confirm).performClick();
		assertEquals(new File(root, "Pictures/Trips").getPath(), SettingPrefs.getExportDir());
		assertEquals(context.getString(R.string.setting_export_confirm), ShadowToast.getTextOfLatestToast());
		assertTrue(export.isFinishing());
	}

	// Job 8: the about screen from settings shows the app's version name.
	@Test
	public void aboutShowsTheVersionName() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.info).performClick();
		SettingInfoActivity info = (SettingInfoActivity) Host.open(Host.nextStarted(settings));
		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		assertEquals(version, ((TextView) info.findViewById(R.id.version)).getText().toString());
		assertFalse(version.isEmpty());
		assertEquals(View.GONE, info.findViewById(R.id.website_icon).getVisibility());
	}

	/** The camera opened from Home, once it has its camera; its picture size. */
	private static Camera.Size cameraPictureSize() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_camera_btn).performClick();
		final CameraActivity camera = (CameraActivity) Host.open(Host.nextStarted(home));
		// The private camera field is read by reflection and polled until it is set, because the
		// camera opens after the activity does.
		Host.until(() -> ReflectionHelpers.getField(camera, "camera") != null);
		Camera.Size size = ((Camera) ReflectionHelpers.getField(camera, "camera")).getParameters().getPictureSize();
		// Finishing here lets the next loop round open its own camera.
		camera.finish();
		return size;
	}

	// Each setting changes what its reader does: the camera's picture size, the share copy's
	// pixel count, the folder the album export writes to (the launch screen is in
	// launchScreenChoiceIsFollowedBySplash and StartTest).
	@Test
	public void eachSettingChangesWhatItsReaderDoes() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("support_picture_size", "[{\"width\":640,\"height\":480},{\"width\":1024,\"height\":768}]")
				.commit();
		for (int[] size : new int[][] { { 640, 480 }, { 1024, 768 } }) {
			SettingActivity settings = openSettings();
			rowsOf(settings, R.id.image_pixel);
			// Index 0 is 640 x 480 and index 1 is 1024 x 768, in the order of the stored JSON
			// list.
			choose(size[0] == 640 ? 0 : 1);
			Camera.Size used = cameraPictureSize();
			assertEquals(size[0], used.width);
			assertEquals(size[1], used.height);
		}

		String picture = Host.jpeg(new File(App.albumPath, "big.jpg"), 1600, 1200, 0xff808080).getPath();
		SettingActivity settings = openSettings();
		rowsOf(settings, R.id.share_pixel);
		choose(0);
		int small = pixels(ShareImageHelper.createShareImage(picture));
		// Choice 0 caps the share copy at 300000 pixels, and the bound allows up to 10000 below
		// that for rounding. For example, keeping the 4:3 shape, 632 x 474 = 299568 would pass.
		assertTrue(small + " px", small <= 300000 && small > 290000);
		rowsOf(settings, R.id.share_pixel);
		choose(2);
		// Choice 2 keeps the full picture: 1600 x 1200 = 1920000 pixels.
		assertEquals(1600 * 1200, pixels(ShareImageHelper.createShareImage(picture)));

		// Registers MediaStoreProvider under MediaStore.AUTHORITY, so media store calls made by
		// the export have a provider to reach.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		CollectionPicture chosen = new CollectionPicture();
		chosen.setMultiPath(picture);
		File[] dirs = { new File(Environment.getExternalStorageDirectory(), "DCIM"),
				new File(Environment.getExternalStorageDirectory(), "Exports") };
		for (File dir : dirs) {
			// export_dir is written straight to the preferences. Exactly one .jpg in each folder
			// shows that the export follows the stored folder each time.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("export_dir", dir.getPath()).commit();
			PictureFileHelper.exportPictures(context, chosen);
			assertEquals(1, dir.listFiles((d, name) -> name.endsWith(".jpg")).length);
		}
	}
}
