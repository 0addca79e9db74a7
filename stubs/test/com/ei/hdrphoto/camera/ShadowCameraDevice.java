// Stands in for the phone's back camera (android.hardware.Camera, camera API 1), in place of
// Robolectric's ShadowCamera, which hands back an empty JPEG. A plain camera looking at a generated
// scene (bright sky with a sun, a lit window, dark ground in shade): takePicture returns a real
// JPEG of it at the picture size set, brighter or darker with the exposure compensation set, zoomed
// in by the zoom set and tagged with the rotation and GPS data set (EXIF); a one-shot preview
// callback gets a real NV21 frame of it at the preview size. Supports flash auto/on/off/torch, zoom
// 0..10, exposure compensation -6..6 in steps of 1/2 EV, auto focus (always finds focus).
// Callbacks come on the main looper after the time the device takes (focus, picture, frame), as
// a camera opened on a thread without a looper delivers them; getParameters hands out a copy, as
// the device does. setSceneLight moves the scene's light (in EV), as pointing the camera at a
// darker or brighter scene; shots() tells the settings each picture was taken with.
package com.ei.hdrphoto.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

	/** What the device reports before anything is set. */
	static final String DEVICE_SETTINGS = "picture-size=1600x1200;picture-size-values=640x480,800x600,1024x768,1600x1200"
			+ ";preview-size=640x480;preview-size-values=640x480,320x240;preview-format=yuv420sp"
			+ ";preview-format-values=yuv420sp;picture-format=jpeg;picture-format-values=jpeg;jpeg-quality=90"
			+ ";preview-frame-rate=30;preview-frame-rate-values=15,30;preview-fps-range=10000,30000"
			+ ";preview-fps-range-values=(10000,30000);exposure-compensation=0;exposure-compensation-step=0.5"
			+ ";min-exposure-compensation=-6;max-exposure-compensation=6;focus-mode=auto"
			+ ";focus-mode-values=auto,infinity;flash-mode=off;flash-mode-values=auto,on,off,torch"
			+ ";zoom-supported=true;max-zoom=10;zoom=0;zoom-ratios=100,120,140,160,180,200,220,240,260,280,300"
			+ ";rotation=0;max-num-focus-areas=1;max-num-metering-areas=1";

	/** How long the device takes: a focus, a picture (exposure and JPEG), a preview frame. */
	static final long FOCUS_MILLIS = 100, PICTURE_MILLIS = 200, FRAME_MILLIS = 33;

	private static float sceneLight = 0f;
	private static volatile Thread openedOn;
	private static final List<Camera.Parameters> shots = new ArrayList<Camera.Parameters>();

	@RealObject
	private Camera device;
	private String settings = DEVICE_SETTINGS;
	private boolean running;
	private Camera.PreviewCallback oneShot;
	private Runnable pendingFocus;
	/**
	 * Callbacks always go to the main looper here, even when open ran on a thread that has its own
	 * looper. The real Camera delivers them on that thread's looper.
	 */
	private final Handler events = new Handler(Looper.getMainLooper());

	/** Lights the scene up (positive EV) or down (negative EV) for the shots that follow. */
	public static void setSceneLight(float ev) {
		sceneLight = ev;
	}

	/** The settings of each picture taken, oldest first (cleared by forgetShots). */
	public static List<Camera.Parameters> shots() {
		return shots;
	}

	public static void forgetShots() {
		shots.clear();
	}

	/** The thread that opened the camera last. */
	public static Thread openedOn() {
		return openedOn;
	}

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	@Implementation
	protected static Camera open(int id) {
		openedOn = Thread.currentThread();
		return ShadowCamera.open(id);
	}

	/** One back camera, its sensor mounted a quarter turn from the screen as on most phones. */
	@Implementation
	protected static void getCameraInfo(int id, Camera.CameraInfo info) {
		if (id != 0) {
			throw new RuntimeException("no camera " + id);
		}
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
	}

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
				ClassParameter.from(Camera.class, device));
		parameters.unflatten(settings);
		return parameters;
	}

	@Implementation
	@Override
	protected void setParameters(Camera.Parameters parameters) {
		// Only zoom and exposure compensation are checked here, so a picture size outside
		// picture-size-values is accepted. The real Camera's setParameters throws for settings the
		// device does not support.
		if (parameters.getZoom() > parameters.getMaxZoom()
				|| parameters.getExposureCompensation() < parameters.getMinExposureCompensation()
				|| parameters.getExposureCompensation() > parameters.getMaxExposureCompensation()) {
			throw new RuntimeException("setParameters failed");
		}
		settings = parameters.flatten();
	}

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		running = true;
		deliverFrame();
	}

	@Implementation
	@Override
	protected void stopPreview() {
		super.stopPreview();
		running = false;
	}

	@Implementation
	@Override
	protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		oneShot = callback;
		deliverFrame();
	}

	@Implementation
	@Override
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		events.removeCallbacks(pendingFocus);
		pendingFocus = new Runnable() {
			@Override
			public void run() {
				pendingFocus = null;
				callback.onAutoFocus(true, device);
			}
		};
		events.postDelayed(pendingFocus, FOCUS_MILLIS);
	}

	@Implementation
	@Override
	protected void cancelAutoFocus() {
		events.removeCallbacks(pendingFocus);
		pendingFocus = null;
	}

	/** The shutter at once, the JPEG a moment later; the preview stops, as on the device. */
	@Implementation
	@Override
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		if (!running) {
			throw new RuntimeException("takePicture failed");
		}
		stopPreview();
		Camera.Parameters parameters = getParameters();
		Camera.Size size = parameters.getPictureSize();
		final byte[] data = jpeg == null ? null
				: compress(render(size.width, size.height, parameters), size.width, size.height,
						parameters);
		shots.add(parameters);
		if (shutter != null) {
			events.post(new Runnable() {
				@Override
				public void run() {
					shutter.onShutter();
				}
			});
		}
		events.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (raw != null) {
					raw.onPictureTaken(null, device);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(data, device);
				}
			}
		}, PICTURE_MILLIS);
	}

	@Implementation
	@Override
	protected void release() {
		super.release();
		running = false;
		oneShot = null;
		cancelAutoFocus();
	}

	private void deliverFrame() {
		if (!running || oneShot == null) {
			return;
		}
		final Camera.PreviewCallback callback = oneShot;
		oneShot = null;
		Camera.Parameters parameters = getParameters();
		Camera.Size size = parameters.getPreviewSize();
		final byte[] frame = toNv21(render(size.width, size.height, parameters), size.width, size.height);
		events.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onPreviewFrame(frame, device);
			}
		}, FRAME_MILLIS);
	}

	// ------------------------------------------------------------------------------ the scene

	/** The scene as the sensor sees it with the current exposure and zoom, as ARGB pixels. */
	static int[] render(int width, int height, Camera.Parameters parameters) {
		float ev = parameters.getExposureCompensation() * parameters.getExposureCompensationStep() + sceneLight;
		float gain = (float) Math.pow(2, ev);
		float zoom = parameters.getZoomRatios().get(parameters.getZoom()) / 100f;
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			float v = 0.5f + ((float) y / height - 0.5f) / zoom;
			for (int x = 0; x < width; x++) {
				float u = 0.5f + ((float) x / width - 0.5f) / zoom;
				float[] rgb = radiance(u, v);
				argb[y * width + x] = 0xFF000000 | (tone(rgb[0] * gain) << 16) | (tone(rgb[1] * gain) << 8)
						| tone(rgb[2] * gain);
			}
		}
		return argb;
	}

	/** Light (1 = mid grey at 0 EV) coming from a point of the scene, u and v across 0..1. */
	private static float[] radiance(float u, float v) {
		float du = u - 0.8f;
		float dv = v - 0.15f;
		if (du * du + dv * dv < 0.006f) {
			return new float[] { 8f, 7.5f, 6f }; // the sun
		}
		if (v < 0.45f) {
			float sky = 1.6f + 0.8f * v; // sky, brighter towards the horizon
			return new float[] { sky * 0.7f, sky * 0.85f, sky };
		}
		if (u > 0.15f && u < 0.35f && v > 0.55f && v < 0.75f) {
			return new float[] { 3f, 2.6f, 1.6f }; // a lit window
		}
		if (u > 0.1f && u < 0.45f && v > 0.45f && v < 0.85f) {
			return new float[] { 0.12f, 0.1f, 0.09f }; // the house in shade
		}
		boolean stripe = ((int) (u * 16) & 1) == 0;
		return stripe ? new float[] { 0.05f, 0.09f, 0.04f } : new float[] { 0.08f, 0.14f, 0.06f }; // grass
	}

	/** Linear light to an 8-bit value (gamma 2.2; 1.0 is mid grey). */
	private static int tone(float light) {
		float value = 255f * (float) Math.pow(Math.max(0f, light) * 0.218f, 1 / 2.2f);
		return Math.min(255, Math.round(value));
	}

	/**
	 * A JPEG of the pixels at the JPEG quality set, with the EXIF orientation of the rotation set
	 * (0, 90, 180, 270) and the GPS tags of the GPS data set.
	 */
	private static byte[] compress(int[] argb, int width, int height, Camera.Parameters parameters) {
		Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), out);
		bitmap.recycle();
		int rotation = parameters.getInt("rotation");
		String latitude = parameters.get("gps-latitude");
		if (rotation % 360 == 0 && latitude == null) {
			return out.toByteArray();
		}
		try {
			File file = File.createTempFile("shot", ".jpg");
			try (FileOutputStream stream = new FileOutputStream(file)) {
				stream.write(out.toByteArray());
			}
			ExifInterface exif = new ExifInterface(file.getPath());
			int tag = rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90
					: rotation == 180 ? ExifInterface.ORIENTATION_ROTATE_180 : ExifInterface.ORIENTATION_ROTATE_270;
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation % 360 == 0 ? 1 : tag));
			if (latitude != null) {
				double lat = Double.parseDouble(latitude);
				double lon = Double.parseDouble(parameters.get("gps-longitude"));
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degrees(lat));
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degrees(lon));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
				double altitude = Double.parseDouble(parameters.get("gps-altitude"));
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(altitude) * 100) + "/100");
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude < 0 ? "1" : "0");
				SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd H/1,m/1,s/1");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				String[] utc = format.format(Long.parseLong(parameters.get("gps-timestamp")) * 1000).split(" ");
				exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, utc[0]);
				exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, utc[1]);
			}
			exif.saveAttributes();
			byte[] data = Files.readAllBytes(file.toPath());
			file.delete();
			return data;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** An angle as EXIF writes it: degrees, minutes and seconds, as rationals. */
	private static String degrees(double angle) {
		long milliSeconds = Math.round(Math.abs(angle) * 3600000);
		return milliSeconds / 3600000 + "/1," + milliSeconds / 60000 % 60 + "/1," + milliSeconds % 60000 + "/1000";
	}

	/** ARGB pixels to an NV21 frame: the Y plane, then V and U interleaved for each 2x2 block. */
	private static byte[] toNv21(int[] argb, int width, int height) {
		byte[] nv21 = new byte[width * height * 3 / 2];
		int uv = width * height;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = argb[y * width + x];
				int r = (c >> 16) & 0xFF;
				int g = (c >> 8) & 0xFF;
				int b = c & 0xFF;
				nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((y & 1) == 0 && (x & 1) == 0) {
					int at = uv + (y >> 1) * width + x;
					nv21[at] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					nv21[at + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		return nv21;
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
