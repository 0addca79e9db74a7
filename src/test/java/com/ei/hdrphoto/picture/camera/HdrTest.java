/*
 * Robolectric tests of the HDR camera's two-shot bracket and the screen that compares, merges or
 * saves the pair. bracket() opens the HDR camera from Home through CameraTest's helpers, taps the
 * shutter, waits for a start and returns the compare-screen intent. Tests then read the shots
 * recorded by ShadowCameraDevice, the picture rows, and HDRPreviewActivity's static fields: the
 * two pictures, the merge's result path and rotationDegrees. Those statics and App.pictureInfo
 * outlive a test, so setUp clears the earlier result before each one. Several tests wait for
 * HDRPreviewActivity.rotationDegrees to return to 0 as the sign that a background full-size merge
 * has ended.
 */
package com.ei.hdrphoto.picture.camera;

import static com.ei.hdrphoto.picture.camera.CameraTest.openCamera;
import static com.ei.hdrphoto.picture.camera.CameraTest.pass;
import static com.ei.hdrphoto.picture.camera.CameraTest.tasksDone;
import static com.ei.hdrphoto.picture.camera.CameraTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.camera.ShadowCameraDevice;
import com.ei.hdrphoto.query.PictureQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The HDR camera's bracket and the compare-and-merge screen (HDRPreviewActivity). */
@RunWith(RobolectricTestRunner.class)
public class HdrTest {

	/**
	 * The context of the phone with a camera that CameraTest builds, set again before each test.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = CameraTest.phoneWithCamera();
		// Clears any pictureInfo left by an earlier merge. Without this, the null check in
		// backCancelsMerge could fail because of another test.
		App.pictureInfo = null;
		// Deletes any merge result left on disk, so that existence and decode checks see only this
		// test's output.
		new File(HDRPreviewActivity.originalHdrPath).delete();
	}

	/** Home's HDR camera, one tap on the shutter; the compare screen it asks for. */
	private static Intent bracket() throws Exception {
		// openCamera must return a camera that is ready, because the shutter is clicked at once.
		final CameraActivity camera = openCamera(R.id.home_hdr_camera_btn);
		camera.shutterButton.performClick();
		// The bracket and the save run asynchronously, so the compare screen's start is awaited
		// rather than read at once.
		until(() -> shadowOf(camera).peekNextStartedActivity() != null);
		return Host.nextStarted(camera);
	}

	/** Mode 1: a preview frame sets the two exposures, two shots, one row, the compare screen. */
	@Test
	public void bracketShootsTwoExposuresSavedAsOnePicture() throws Exception {
		Intent compare = bracket();

		List<Camera.Parameters> shots = ShadowCameraDevice.shots();
		assertEquals(2, shots.size());
		// The first shot is the under-exposed one and the second the over-exposed one. Tests below
		// depend on this order through the left and right pictures.
		assertTrue(shots.get(0).getExposureCompensation() < 0);
		assertTrue(shots.get(1).getExposureCompensation() > 0);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, shots.get(0).getFlashMode());
		// Both shots belong to one database row, which holds two paths.
		String[] paths = PictureQuery.queryLatest(context).getMultiPath();
		assertEquals(1, PictureQuery.count(context));
		assertEquals(2, paths.length);
		// The bright shot must be more than 40 levels brighter on average, on the 0 to 255 scale
		// that average() returns.
		assertTrue(average(paths[0]) + 40 < average(paths[1]));

		assertEquals(HDRPreviewActivity.class.getName(), compare.getComponent().getClassName());
		assertEquals(2, compare.getIntExtra("from", 0));
		// The compare screen takes its pair from the static fields, so they must match the saved
		// paths in shot order.
		assertEquals(paths[0], HDRPreviewActivity.leftPicture.getPath());
		assertEquals(paths[1], HDRPreviewActivity.rightPicture.getPath());
		assertEquals(90, HDRPreviewActivity.leftPicture.getOrientation());
	}

	/** Turning the phone on the compare screen rebuilds it without its pair (destroy let it go): it closes, no crash. */
	@Test
	public void turnedCompareScreenCloses() throws Exception {
		// The same bracket intent is used to build the screen under a controller, so that it can
		// be recreated.
		ActivityController<HDRPreviewActivity> controller = Robolectric.buildActivity(HDRPreviewActivity.class, bracket()).setup();
		controller.recreate();
		assertTrue(controller.get().isFinishing());
	}

	/** Back from the compare screen the camera opens again: the next bracket again goes out without flash. */
	@Test
	public void bracketAfterCompareScreenIsAgainWithoutFlash() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_hdr_camera_btn).performClick();
		ActivityController<CameraActivity> controller = Robolectric
				.buildActivity(CameraActivity.class, Host.nextStarted(home)).setup();
		final CameraActivity camera = controller.get();
		// Two full rounds of shutter, compare screen and Back. forgetShots clears the record each
		// round, so the check after the loop sees only the second bracket.
		for (int round = 0; round < 2; round++) {
			until(() -> camera.camera != null && camera.shutterButton.isEnabled());
			tasksDone();
			ShadowCameraDevice.forgetShots();
			camera.shutterButton.performClick();
			until(() -> shadowOf(camera).peekNextStartedActivity() != null);
			Activity compare = Host.open(Host.nextStarted(camera));
			// The camera is paused and stopped as the compare screen covers it, then brought back
			// in reverse order when Back is pressed.
			controller.pause().stop();
			compare.findViewById(R.id.btn_bk).performClick();
			controller.restart().start().resume();
		}
		// The camera must be ready again after the last return before the recorded shots are read.
		until(() -> camera.camera != null && camera.shutterButton.isEnabled());
		tasksDone();
		List<Camera.Parameters> shots = ShadowCameraDevice.shots();
		assertEquals(2, shots.size());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, shots.get(0).getFlashMode());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, shots.get(1).getFlashMode());
	}

	/** Merge: thumbnail result to the editor (App.pictureInfo), then the full size, turned upright. */
	@Test
	public void mergeOpensEditorOnResultThenWritesFullSize() throws Exception {
		final HDRPreviewActivity screen = (HDRPreviewActivity) Host.open(bracket());
		screen.findViewById(R.id.btn_process_picture).performClick();
		// The progress bar appears as soon as Merge is clicked, before any background work ends.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_container).getVisibility());
		until(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent editor = Host.nextStarted(screen);
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// By the time the editor starts, the progress bar stands at its maximum.
		assertEquals(screen.progressBar.getMax(), screen.progressBar.getProgress());
		assertTrue(App.pictureInfo.isHdr());
		assertEquals(HDRPreviewActivity.originalHdrPath, App.pictureInfo.getPath());
		// The thumbnail result reports a width of 640 while the full-size file still waits, and
		// its thumbnail is already taller than wide.
		assertEquals(640, App.pictureInfo.getWidth());
		assertTrue(App.pictureInfo.getThumbnail().getHeight() > App.pictureInfo.getThumbnail().getWidth());
		until(() -> HDRPreviewActivity.rotationDegrees == 0);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(HDRPreviewActivity.originalHdrPath, bounds);
		// After the 90-degree turn, the full-size file is 480 wide and 640 high.
		assertEquals(480, bounds.outWidth);
		assertEquals(640, bounds.outHeight);
		assertFalse(Host.open(editor).isFinishing()); // the editor takes the result
	}

	/** A full-size merge that fails after the preview (a shot's file gone) leaves no earlier merge's picture in its place. */
	@Test
	public void failedFullSizeMergeLeavesNoEarlierResult() throws Exception {
		// Writes a decodable picture at the result path first, so that a failed full-size merge
		// that left it in place would be caught.
		Host.jpeg(new File(HDRPreviewActivity.originalHdrPath), 48, 64, 0xff808080);
		final HDRPreviewActivity screen = (HDRPreviewActivity) Host.open(bracket());
		// The right shot is deleted after the screen has opened, so only the full-size step can
		// fail.
		new File(HDRPreviewActivity.rightPicture.getPath()).delete();
		screen.findViewById(R.id.btn_process_picture).performClick();
		until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		until(() -> HDRPreviewActivity.rotationDegrees == 0);
		// A null decode means no readable picture is left at the result path, either absent or
		// unreadable.
		assertNull(BitmapFactory.decodeFile(HDRPreviewActivity.originalHdrPath));
	}

	/** Save: both shots copied into the album, each scanned; the screen closes. */
	@Test
	public void saveCopiesBothShotsAndScansThem() throws Exception {
		HDRPreviewActivity screen = (HDRPreviewActivity) Host.open(bracket());
		// A snapshot of the album, so the two copies can be told apart from files that were
		// already there.
		final List<String> before = Arrays.asList(new File(App.albumPath).list());
		screen.findViewById(R.id.btn_save_pic).performClick();
		assertTrue(screen.isFinishing());
		// Each copy is scanned once it is written.
		final List<String> copies = new ArrayList<String>();
		until(() -> {
			copies.clear();
			// Iterates over a copy of the broadcast list, which keeps growing while the copies are
			// written.
			for (Intent intent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
				File file = intent.getData() == null ? null : new File(intent.getData().getPath());
				if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
						&& new File(App.albumPath).equals(file.getParentFile()) && !before.contains(file.getName())) {
					copies.add(file.getPath());
				}
			}
			return copies.size() == 2;
		});
		// Exactly two new files: one per shot, and nothing else.
		assertEquals(before.size() + 2, new File(App.albumPath).list().length);
		for (String copy : copies) {
			// Each copy keeps the full width of 640.
			assertEquals(640, BitmapFactory.decodeFile(copy).getWidth());
		}
	}

	/** Back during a merge stops it: no editor, no result. */
	@Test
	public void backCancelsMerge() throws Exception {
		ActivityController<HDRPreviewActivity> controller = Robolectric.buildActivity(HDRPreviewActivity.class, bracket()).setup();
		HDRPreviewActivity screen = controller.get();
		screen.findViewById(R.id.btn_process_picture).performClick();
		// Back is pressed while the merge started on the line before is still running.
		screen.findViewById(R.id.btn_bk).performClick();
		assertTrue(screen.isFinishing());
		pass(2000);
		until(() -> HDRPreviewActivity.rotationDegrees == 0);
		assertNull(Host.nextStarted(screen));
		assertNull(App.pictureInfo);
		// A cancelled merge must not have written its result file.
		assertFalse(new File(HDRPreviewActivity.originalHdrPath).exists());
		// Destroying the finished screen stops its progress task, so tasksDone can then find no
		// work pending.
		controller.pause().stop().destroy(); // as Android ends a finished screen: the progress task stops
		tasksDone();
	}

	/** Shots that cannot be merged (their sizes differ): the buttons come back, Merge works again. */
	@Test
	public void failedMergeLeavesScreenUsable() throws Exception {
		// The two shots have transposed sizes, 64x48 and 48x64, which makes the merge fail.
		HDRPreviewActivity.leftPicture = CameraActivity.loadPicture(Host.jpeg(new File(App.albumPath, "a.jpg"), 64, 48, 0xff808080).getPath());
		HDRPreviewActivity.rightPicture = CameraActivity.loadPicture(Host.jpeg(new File(App.albumPath, "b.jpg"), 48, 64, 0xff808080).getPath());
		final HDRPreviewActivity screen = (HDRPreviewActivity) Host.open(
				new Intent(context, HDRPreviewActivity.class).putExtra("from", 2));
		screen.findViewById(R.id.btn_process_picture).performClick();
		// After the failure, the button container comes back into view.
		until(() -> screen.findViewById(R.id.process_container).getVisibility() == View.VISIBLE);

		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_container).getVisibility());
		assertFalse(screen.isFinishing());
		assertNull(Host.nextStarted(screen));
		// A second Merge must show progress again and fail in the same way, which proves the
		// screen state was reset.
		screen.findViewById(R.id.btn_process_picture).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_container).getVisibility());
		until(() -> screen.findViewById(R.id.process_container).getVisibility() == View.VISIBLE);
	}

	/** A darker scene needs less darkening and more brightening than a bright one (in 1/2 EV). */
	@Test
	public void exposurePairFollowsTheFrame() throws Exception {
		int[] dark = exposures(-2);
		int[] bright = exposures(3);
		assertTrue(dark[0] > bright[0]);
		assertTrue(dark[1] > bright[1]);
		assertEquals(-2, dark[0]); // the least: 1 EV
		assertEquals(6, dark[1]); // the camera's most: 3 EV
		// The bright scene gets the camera's most darkening, -6 half steps or 3 EV.
		assertEquals(-6, bright[0]);
	}

	/**
	 * Sets the light that the camera shadow reports, clears its shot record, runs a whole new
	 * bracket, and returns the under and over compensations in that order.
	 */
	private int[] exposures(float light) throws Exception {
		ShadowCameraDevice.setSceneLight(light);
		ShadowCameraDevice.forgetShots();
		bracket();
		List<Camera.Parameters> shots = ShadowCameraDevice.shots();
		return new int[] { shots.get(0).getExposureCompensation(), shots.get(1).getExposureCompensation() };
	}

	/**
	 * Returns the approximate mean channel value from 0 to 255, sampling every fourth pixel in
	 * each direction. The factor 16 makes up for sampling one pixel in sixteen. For example, an
	 * 8x8 image of grey 128 gives 4 samples of 384, so 1536 × 16 / 3 / 8 / 8 = 128. The result is
	 * exact only when both sides are multiples of 4.
	 */
	private static int average(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		long sum = 0;
		for (int y = 0; y < bitmap.getHeight(); y += 4) {
			for (int x = 0; x < bitmap.getWidth(); x += 4) {
				int c = bitmap.getPixel(x, y);
				// Adds red, green and blue, ignoring alpha. The division by 3 below turns this
				// into a per-channel average.
				sum += ((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF);
			}
		}
		return (int) (sum * 16 / 3 / bitmap.getWidth() / bitmap.getHeight());
	}
}
