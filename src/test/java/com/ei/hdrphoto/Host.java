package com.ei.hdrphoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ei.share.platform.SharePlatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Plays the Android host for the tests and the start: storage, loopers, screens. */
public final class Host {

	private Host() {
	}

	/** A phone with a card: external storage mounted. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs posted work and lets background tasks finish, until the given time has passed. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Runs at least once, even when millis is zero.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Idling runs only main-looper tasks; the sleep gives real background threads time
				// to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and skips the final idle.
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
		// Runs work posted during the last sleep, so nothing stays queued on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs posted work and lets background tasks go on until the condition holds (fails after 60 s). */
	public static void until(BooleanSupplier condition) {
		until(condition, () -> settle(20));
	}

	/** Takes the step, which lets time pass, until the condition holds (fails after 60 s). */
	public static void until(BooleanSupplier condition, Runnable step) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			// Checked only while the condition is false, so a condition already true never times
			// out.
			assertTrue("timed out", System.currentTimeMillis() < end);
			step.run();
		}
	}

	/** Writes a JPEG of one colour (folders made as needed). */
	public static File jpeg(File file, int width, int height, int colour) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The first shown view of the type under root, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown()) {
			return (T) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Sends a touch with one pointer per (x, y) pair; the last pointer goes down or up. */
	public static void touch(View view, int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		touchAt(view, action, now, now, xy);
	}

	/** The same, at the given times of the gesture's first down and of this event. */
	public static void touchAt(View view, int action, long down, long time, float... xy) {
		// With an odd count, the trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// Pointer down and up must name the pointer in the action's index bits. This sets
			// index 1, so 5 | 1 << 8 gives 0x105. That is the last pointer only in a two-finger
			// gesture.
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		MotionEvent event = MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Opens the screen an intent names, as Android would. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent needs an explicit component, or this throws.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen an activity asked for last, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Draws the activity's window into a PNG. */
	public static File screenshot(Activity activity, File dir, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		// A window never laid out gets an exact 480 by 800 layout so drawing has a size.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The platform singletons keep the Application of the test that made them: each test makes its own. */
	public static void freshPlatforms() throws Exception {
		for (int id : SharePlatform.PLATFORM_IDS) {
			// Asking for each platform builds it if needed, just to reach its class. Every
			// platform class must declare a static field named instance.
			Field instance = SharePlatform.getPlatform(RuntimeEnvironment.getApplication(), id)
					.getClass().getDeclaredField("instance");
			instance.setAccessible(true);
			// Clearing the static field makes the next lookup build a new platform bound to the
			// current Application.
			instance.set(null, null);
		}
	}
}
