package com.ei.hdrphoto.picture.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.engine.util.ImageUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.SplashActivity;
import com.ei.hdrphoto.camera.ShadowCameraDevice;
import com.ei.hdrphoto.picture.album.AlbumCollectionActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.setting.SettingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The camera screen's jobs, on the camera stand-in (ShadowCameraDevice). */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * Used by tilt() to reach the accelerometer listeners the screen registers.
	 */
	private Context context;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		context = phoneWithCamera();
		// Offers all four flash modes and zoom, so the flash buttons and the zoom bar have
		// something to set. The launch test clears this file.
		context.getSharedPreferences("camera_params", Context.MODE_PRIVATE).edit()
				.putString("support_flash_mode", "auto|on|off|torch").putBoolean("zoom_support", true).commit();
		// tilt() only reaches listeners of this sensor, so it must be registered before any screen
		// opens.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	// ------------------------------------------------------------------------------ the phone

	/** A phone with a card, as the splash probe left it at an earlier launch (the smallest size keeps shots quick). */
	static Context phoneWithCamera() {
		Context context = RuntimeEnvironment.getApplication();
		Host.mountStorage();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("support_picture_size", "[{\"width\":640,\"height\":480}]").commit();
		// Matches the only supported size, so every shot is 640x480 unless a test changes it.
		SettingPrefs.saveCurrentPictureSize(new ImageUtil.ImageSize(640, 480));
		// Light 0 is the baseline scene. exposurePairFollowsTheFrame sets -2 and 3 instead.
		ShadowCameraDevice.setSceneLight(0);
		// shots() counts from here, so each test starts at zero.
		ShadowCameraDevice.forgetShots();
		return context;
	}

	/** Lets time pass on the phone: timed work on the main looper, background tasks alongside. */
	static void pass(long millis) {
		// Steps of 10 ms, so a time that is not a multiple of 10 rounds up (pass(15) idles 20 ms).
		// Zero or less does nothing.
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				// The real sleep lets background threads run while looper time moves. 2 ms per
				// step, so pass(2000) costs about 400 ms of real time.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Lets time pass until the condition holds (fails after 60 s of real time). */
	static void until(BooleanSupplier condition) {
		// Each poll lets 10 ms of phone time pass.
		Host.until(condition, () -> pass(10));
	}

	/** Waits for the background tasks started so far (they run one after another) and their results. */
	static void tasksDone() {
		// An array, because the lambda and the task can only share a final variable.
		final boolean[] done = { false };
		// An empty task queued behind the others. Since the tasks run one after another, its
		// onPostExecute comes after every earlier task's result.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		until(() -> done[0]);
	}

	/** Home's camera or HDR-camera button, then the camera screen once its camera is ready. */
	static CameraActivity openCamera(int homeButton) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(homeButton).performClick();
		final CameraActivity camera = (CameraActivity) Host.open(Host.nextStarted(home));
		// The camera opens off the main thread, so wait for both the camera and the enabled
		// shutter.
		until(() -> camera.camera != null && camera.shutterButton.isEnabled());
		tasksDone(); // the mode is set up
		return camera;
	}

	/** Opens the mode menu and taps one of its buttons; back once the mode is set up. */
	static void chooseMode(final CameraActivity camera, int button, int mode) {
		camera.findViewById(R.id.camera_btn_setting).performClick();
		camera.findViewById(button).performClick();
		assertEquals(mode, camera.cameraMode);
		tasksDone();
		assertTrue(camera.shutterButton.isEnabled());
	}

	private void tilt(float x, float y, float z) {
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(SystemClock.elapsedRealtimeNanos())
						.setValues(new float[] { x, y, z }).build());
	}

	private static List<Camera.Parameters> shots() {
		return ShadowCameraDevice.shots();
	}

	private static Bitmap albumThumbnail(CameraActivity camera) {
		return ((BitmapDrawable) ((ImageButton) camera.findViewById(R.id.camera_btn_album)).getDrawable()).getBitmap();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** Splash with "launch at the camera": probe, then the camera opens on the startup thread. */
	@Test
	public void launchOpensCameraOffUiThreadWithSavedSettings() throws Exception {
		// Removing the probed sizes and the camera parameters makes the splash probe run again.
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("support_picture_size")
				.remove("current_picture_size").putBoolean("launch_home", true).commit();
		context.getSharedPreferences("camera_params", Context.MODE_PRIVATE).edit().clear().commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Host.settle(20);
			next = Host.nextStarted(splash);
		}
		// Mode 0 is the single shot.
		assertEquals(0, next.getIntExtra("mode", -1));
		final CameraActivity camera = (CameraActivity) Host.open(next);
		until(() -> camera.camera != null && camera.shutterButton.isEnabled());
		tasksDone();

		// The camera must not have been opened on the main looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), ShadowCameraDevice.openedOn());
		Camera.Parameters parameters = camera.camera.getParameters();
		assertEquals(1600, parameters.getPictureSize().width); // the largest the probe found
		// A 4:3 preview: 4 × 480 = 3 × 640 = 1920.
		assertEquals(4 * parameters.getPreviewSize().height, 3 * parameters.getPreviewSize().width);
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, parameters.getFlashMode());
		assertEquals(View.VISIBLE, camera.zoomBar.getVisibility());
		assertTrue(shadowOf(camera.camera).isPreviewing());
	}

	/** Mode 0: focus, shoot, JPEG in the album with a row, geotag (row and EXIF) and the album button's thumbnail. */
	@Test
	public void singleShotSavesGeotaggedPictureAndThumbnail() throws Exception {
		final CameraActivity camera = openCamera(R.id.home_camera_btn);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		pass(10); // the fix reaches the listener
		camera.shutterButton.performClick();
		// The row exists and the shutter is enabled again only once the save is done.
		until(() -> PictureQuery.count(context) == 1 && camera.shutterButton.isEnabled());

		assertEquals(1, shots().size());
		CollectionPicture row = PictureQuery.queryLatest(context);
		File file = new File(row.getMultiPath()[0]);
		assertEquals(new File(App.albumPath), file.getParentFile());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the size, without decoding pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		assertEquals(640, bounds.outWidth);
		assertEquals(480, bounds.outHeight);
		// The row keeps the fix to 1e-6. EXIF stores it as rationals, so its check below is
		// looser.
		assertEquals(48.8584, row.getLatitude(), 1e-6);
		assertEquals(2.2945, row.getLogitude(), 1e-6);
		float[] exifFix = new float[2];
		assertTrue(new ExifInterface(file.getPath()).getLatLong(exifFix));
		assertEquals(48.8584, exifFix[0], 1e-4);
		assertEquals(2.2945, exifFix[1], 1e-4);
		// Held upright: the JPEG says "turn a quarter", and the thumbnail is upright.
		assertEquals(90, ImageUtil.readImageDegree(file.getPath()));
		Bitmap thumbnail = albumThumbnail(camera);
		// Turned a quarter, the 640x480 shot gives a portrait thumbnail.
		assertTrue(thumbnail.getHeight() > thumbnail.getWidth());
		assertTrue(shadowOf(camera.camera).isPreviewing());
	}

	/** Mode 5 (the square button): the file is the centre square, turned upright, then added. */
	@Test
	public void squareShotIsCroppedRotatedThenAdded() throws Exception {
		final CameraActivity camera = openCamera(R.id.home_camera_btn);
		chooseMode(camera, R.id.pano_button, 5);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_frame_mask).getVisibility());

		camera.shutterButton.performClick();
		until(() -> PictureQuery.count(context) == 1);

		String path = PictureQuery.queryLatest(context).getMultiPath()[0];
		Bitmap square = BitmapFactory.decodeFile(path);
		// The centre square of 640x480 is 480x480.
		assertEquals(480, square.getWidth());
		assertEquals(480, square.getHeight());
		// The pixels are turned, so the file carries no rotation tag.
		assertEquals(0, ImageUtil.readImageDegree(path));
		// The sky, at the top of the sensor's picture, is on the right once turned a quarter.
		assertTrue(brightness(square, square.getWidth() - 10) > brightness(square, 10) + 60);
		Bitmap thumbnail = albumThumbnail(camera);
		// The thumbnail is square like the file.
		assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
	}

	/** Mean brightness of one column. */
	private static int brightness(Bitmap bitmap, int x) {
		// An int is enough: at most 480 rows × 765 = 367200.
		int sum = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			int c = bitmap.getPixel(x, y);
			sum += ((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF);
		}
		// Divided by the rows, then by 3 channels, giving 0..255.
		return sum / bitmap.getHeight() / 3;
	}

	/** Mode 3 (the burst button): frames while the shutter is held, none after it is let go. */
	@Test
	public void burstShootsWhileHeldAndFollowsTheHold() throws Exception {
		final CameraActivity camera = openCamera(R.id.home_camera_btn);
		chooseMode(camera, R.id.burst_button, 3);

		// The long hold is four times the short one. More than twice the frames shows the burst
		// follows the hold.
		int shortHold = burst(camera, 500);
		int longHold = burst(camera, 2000);

		assertTrue(shortHold >= 1);
		assertTrue(longHold > 2 * shortHold);
		// Every frame gets its own row.
		assertEquals(shortHold + longHold, PictureQuery.count(context));
	}

	/** Holds the shutter for the given time, lets go; the frames it took, once all are saved. */
	private int burst(final CameraActivity camera, long hold) {
		int before = shots().size();
		Host.touch(camera.shutterButton, MotionEvent.ACTION_DOWN, 10, 10);
		pass(hold);
		Host.touch(camera.shutterButton, MotionEvent.ACTION_UP, 10, 10);
		// Frames are counted at the moment of release.
		int held = shots().size() - before;
		until(() -> camera.captureState == 0 && camera.shutterButton.isEnabled());
		pass(1000);
		// Another second after the burst settled and the count is unchanged: no frames after
		// letting go.
		assertEquals(held, shots().size() - before);
		return held;
	}

	/** Mode 2: no shot while the phone shakes, the shot once it is still. */
	@Test
	public void steadyShotWaitsForStillPhone() throws Exception {
		final CameraActivity camera = openCamera(R.id.home_camera_btn);
		chooseMode(camera, R.id.portrait_button, 2);

		camera.shutterButton.performClick();
		for (int i = 0; i < 10; i++) {
			// X alternates 3 and 5 every 300 ms, so the phone shakes for 3 s.
			tilt(3 + i % 2 * 2, 5, 8);
			pass(300);
		}
		assertEquals(0, shots().size());
		// Gravity almost all on y: held upright and still.
		tilt(0.5f, 9.7f, 0.5f);
		pass(700);
		assertEquals(1, shots().size());
		until(() -> PictureQuery.count(context) == 1 && camera.shutterButton.isEnabled());
	}

	/** Mode 4: the chosen delay counts down on screen, then the shot. */
	@Test
	public void selfTimerCountsDownThenShoots() throws Exception {
		final CameraActivity camera = openCamera(R.id.home_camera_btn);
		chooseMode(camera, R.id.timer_button, 4);
		assertEquals(View.VISIBLE, camera.countdown.getVisibility());
		camera.findViewById(R.id.decrease_timer_button).performClick(); // 5 s -> 4 s

		camera.shutterButton.performClick();
		// 2.5 s into a 4 s delay leaves 1.5 s, shown as "2".
		pass(2500);
		assertEquals("2", ((TextView) camera.findViewById(R.id.countdown_textview)).getText().toString());
		assertEquals(0, shots().size());
		// 4.1 s in total, past the 4 s delay.
		pass(1600);
		assertEquals(1, shots().size());
		until(() -> PictureQuery.count(context) == 1 && camera.shutterButton.isEnabled());
		// The chosen delay is kept after the shot.
		assertEquals(4, camera.countdown.getSeconds());
	}

	/** The menu, zoom bar, flash modes, grid, tap focus with its beep, and the way the phone is held. */
	@Test
	public void controlsReachTheCamera() throws Exception {
		final CameraActivity camera = openCamera(R.id.home_camera_btn);

		camera.findViewById(R.id.camera_btn_setting).performClick();
		assertEquals(View.VISIBLE, camera.optionsPanel.getVisibility());
		assertTrue(camera.findViewById(R.id.default_button).isSelected());
		camera.findViewById(R.id.second_toggle).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_grid_view).getVisibility());
		// HDR hides the zoom bar, and a second tap brings it back.
		camera.findViewById(R.id.hdr_toggle).performClick();
		assertEquals(View.GONE, camera.zoomBar.getVisibility());
		camera.findViewById(R.id.hdr_toggle).performClick();
		assertEquals(View.VISIBLE, camera.zoomBar.getVisibility());

		SeekBar zoom = camera.zoomBar;
		zoom.setProgress(zoom.getMax() / 2);
		assertEquals(5, camera.camera.getParameters().getZoom());

		String[] flash = { "on", "off", "torch", "auto" };
		int[] buttons = { R.id.flash_on_button, R.id.flash_off_button, R.id.flash_torch_button, R.id.flash_auto_button };
		for (int i = 0; i < buttons.length; i++) {
			// The flash choice is opened again before each button.
			camera.findViewById(R.id.flash_toggle_button).performClick();
			camera.findViewById(buttons[i]).performClick();
			assertEquals(flash[i], camera.camera.getParameters().getFlashMode());
		}

		// Clears earlier tones, so get(0) is the focus beep.
		ShadowToneGenerator.reset();
		// Lifting a finger on the preview is the tap that focuses.
		Host.touch(camera.findViewById(R.id.surface), MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.VISIBLE, camera.focusIndicator.getVisibility());
		pass(200);
		assertEquals(View.INVISIBLE, camera.focusIndicator.getVisibility());
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());

		tilt(-9.7f, 0.3f, 0.5f); // on its side, top to the left
		camera.shutterButton.performClick();
		until(() -> PictureQuery.count(context) == 1 && camera.shutterButton.isEnabled());
		// The shot carries the rotation for the way the phone is held, and keeps the zoom set
		// above.
		assertEquals(180, shots().get(0).getInt("rotation"));
		assertEquals(5, shots().get(0).getZoom());
		assertEquals(180, ImageUtil.readImageDegree(PictureQuery.queryLatest(context).getMultiPath()[0]));
	}

	/** The album button opens the collection. */
	@Test
	public void albumButtonOpensCollection() throws Exception {
		CameraActivity camera = openCamera(R.id.home_hdr_camera_btn);
		camera.findViewById(R.id.camera_btn_album).performClick();
		Intent album = Host.nextStarted(camera);
		assertEquals(AlbumCollectionActivity.class.getName(), album.getComponent().getClassName());
		// Mode 1 is passed on to the album.
		assertEquals(1, album.getIntExtra("mode", -1));
		assertNotNull(Host.open(album));
		// The camera stays open beneath the album.
		assertFalse(camera.isFinishing());
	}
}
