/*
 * Each test writes an 800 by 600 four-quadrant JPEG to mounted external storage, opens
 * MainActivity with an intent as another app would, and drives it with clicks and touch events.
 * Between steps, frames advances the main looper and lets background work finish. Results are
 * checked on pixels of the shown thumbnail or the saved file, on activity fields read directly or
 * by reflection, and on the engine's image handles. Known quadrant colours let pixel checks tell
 * how a picture was turned, cropped or filtered.
 */
package com.ei.hdrphoto;

import static com.ei.hdrphoto.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.FxParam;
import com.ei.engine.image.OnceFilter;
import com.ei.engine.image.ShiftParam;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.crop.OneTapPanel;
import com.ei.hdrphoto.crop.ShiftFragment;
import com.ei.hdrphoto.picture.album.AlbumMainActivity;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.EditCropView;
import com.ei.hdrphoto.widget.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The editor (MainActivity and its panels) on a real picture, through the engine stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorTest {

	/** Quadrant colours of the test picture (mid tones, so one-tap has levels to stretch). */
	static final int TL = Color.rgb(160, 60, 60), TR = Color.rgb(60, 160, 60), BL = Color.rgb(60, 60, 160),
			BR = Color.rgb(170, 170, 170);

	/**
	 * Rewritten before every test by setUp, so one test's edits never reach the next.
	 */
	private File picture;
	/**
	 * Kept so rotatingTheDeviceKeepsTheEdits can send a configuration change to the same activity;
	 * both open and autoSaveOfCollectionPicture set it.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		Host.mountStorage();
		// 800 by 600 makes each quadrant 400 by 300, which the pixel positions in the tests rely
		// on.
		picture = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/edit.jpg"), 800, 600);
	}

	/** A JPEG of four coloured quadrants. */
	static File jpeg(File file, int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		int[] colours = { TL, TR, BL, BR };
		for (int i = 0; i < 4; i++) {
			paint.setColor(colours[i]);
			// i % 2 picks the column and i / 2 the row; the expression evaluates left to right, so
			// for i = 3 at 800 by 600 the rectangle is 400,300 to 800,600.
			canvas.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, paint);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG is lossy, so colours read back only close to the drawn ones; near allows for
			// that.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Opens the editor as another app does: SEND with the picture as EXTRA_STREAM, or VIEW with it as data. */
	private MainActivity open(String action, File file) {
		return open(action, Uri.fromFile(file));
	}

	private MainActivity open(String action, Uri uri) {
		Intent intent = new Intent(action);
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		// SEND carries the picture in EXTRA_STREAM; VIEW and EDIT carry it as the intent data.
		if (Intent.ACTION_SEND.equals(action)) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else {
			intent.setData(uri);
		}
		// setup runs create, start and resume; the settle afterwards lets the picture finish
		// loading before the test reads any field.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Host.settle(1500);
		return controller.get();
	}

	/** Lets posted work, background tasks and layout frames run for about the given time. */
	static void frames(long millis) {
		// Each step idles the main looper 50 ms and then settles for 30 ms, so frames(1500) runs
		// 30 steps and frames(0) runs none.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Host.settle(30);
		}
	}

	private static void tool(View button, long millis) {
		button.performClick();
		frames(millis);
	}

	private static View panel(MainActivity a, int id) {
		// Searched under bottomContainer, so only buttons of the panel now shown are found; any
		// other id gives null.
		return a.bottomContainer.findViewById(id);
	}

	private static void tap(View view, float x, float y) {
		// No move between down and up; two taps in a row at one point form the double tap the zoom
		// test uses.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	private static void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private static float[] matrix(ImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v;
	}

	/** Mean of |r|+|g|+|b| differences per pixel between two bitmaps of one size. */
	static int diff(Bitmap a, Bitmap b) {
		assertEquals(a.getWidth(), b.getWidth());
		assertEquals(a.getHeight(), b.getHeight());
		long sum = 0;
		// Samples every second pixel both ways; a pixel differs by at most 765.
		for (int y = 0; y < a.getHeight(); y += 2) {
			for (int x = 0; x < a.getWidth(); x += 2) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
						+ Math.abs(Color.blue(p) - Color.blue(q));
			}
		}
		// The divisor is the sample count: a width of 5 samples x = 0, 2, 4, which is (5 + 1) / 2
		// = 3; for 400 by 300 it is 200 × 150 = 30000.
		return (int) (sum / ((a.getWidth() + 1) / 2 * ((a.getHeight() + 1) / 2)));
	}

	/** True when the pixel is within 24 of the colour on every channel. */
	static boolean near(int pixel, int colour) {
		// Strictly under 24 on each channel; alpha is ignored.
		return Math.abs(Color.red(pixel) - Color.red(colour)) < 24 && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
				&& Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
	}

	private static String toast() {
		// The latest toast's text, or null when none was shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The file the "saved to" toast names, once the save has told it (fails after 60 s). */
	private static File saved() {
		String prefix = RuntimeEnvironment.getApplication().getString(R.string.saved_to);
		// Polls the toast between 50 ms frames; the file path is what follows the saved_to prefix.
		Host.until(() -> toast() != null && toast().startsWith(prefix), () -> frames(50));
		return new File(toast().substring(prefix.length()));
	}

	// Jobs 1 and 2: the sent picture shows with its handles built and the one-tap panel open;
	// double tap zooms, a drag past the edge snaps back, a pinch zooms; the four strengths.
	@Test
	public void opensSentPictureZoomsAndAppliesOneTap() throws Exception {
		MainActivity a = open(Intent.ACTION_SEND, picture);
		assertEquals(picture.getPath(), App.pictureInfo.getPath());
		assertEquals(800, App.pictureInfo.getWidth());
		// The 800 px original is shown through a 400 by 300 thumbnail, and both engine handles
		// hold that size.
		assertEquals(400, a.thumbnail.getWidth());
		assertEquals(400, ((BitmapDrawable) a.pictureView.getDrawable()).getBitmap().getWidth());
		assertEquals(400, Utils.getIplImageWidth(a.sourceImageId));
		assertEquals(300, Utils.getIplImageHeight(a.thumbnailImageId));
		// Function 1 goes with the one-tap panel opened on start.
		assertEquals(1, a.getFunctionId());
		assertTrue(a.session instanceof OneTapPanel);

		float fit = a.pictureView.getScale();
		// 400 px × 0.9 = 360, the width of the w360dp screen at mdpi.
		assertEquals(0.9f, fit, 0.01f);
		tap(a.pictureView, 180, 200);
		tap(a.pictureView, 180, 200);
		Host.settle(800);
		assertEquals(2f, a.pictureView.getScale(), 0.01f);
		// At 2× a 300 px drag to the right pulls the image past its left edge, so MTRANS_X is
		// positive until the settle lets it spring back to 0.
		drag(a.pictureView, 100, 200, 300, 0);
		assertTrue(matrix(a.pictureView)[Matrix.MTRANS_X] > 50);
		Host.settle(800);
		assertEquals(0f, matrix(a.pictureView)[Matrix.MTRANS_X], 1f);
		tap(a.pictureView, 180, 200);
		tap(a.pictureView, 180, 200);
		Host.settle(800);
		assertEquals(fit, a.pictureView.getScale(), 0.01f);
		// The second finger goes down 100 px from the first (130 to 230), then both spread to 200
		// px apart (80 to 280), doubling the fit scale.
		touch(a.pictureView, MotionEvent.ACTION_DOWN, 130, 300);
		touch(a.pictureView, MotionEvent.ACTION_POINTER_DOWN, 130, 300, 230, 300);
		touch(a.pictureView, MotionEvent.ACTION_MOVE, 80, 300, 280, 300);
		touch(a.pictureView, MotionEvent.ACTION_POINTER_UP, 80, 300, 280, 300);
		touch(a.pictureView, MotionEvent.ACTION_UP, 80, 300);
		assertEquals(fit * 2, a.pictureView.getScale(), 0.01f);

		int[] ids = { R.id.btnStrong, R.id.btnMedium, R.id.btnLight, R.id.btnNone };
		int[] red = new int[4];
		for (int i = 0; i < 4; i++) {
			tool(panel(a, ids[i]), 1000);
			// (100, 75) lies in the top-left 200 by 150 quadrant of the 400 by 300 thumbnail,
			// where the source red is 160.
			red[i] = Color.red(a.thumbnail.getPixel(100, 75));
			assertFalse(App.pictureInfo.isSaved());
		}
		assertEquals(0, a.onceParam);
		assertTrue(red[0] + " " + red[1], red[0] > red[1] + 10);
		assertTrue(red[1] > red[2] + 10);
		assertTrue(red[2] > red[3] + 5);
		// With None the quadrant is back near its source red of 160.
		assertEquals(160, red[3], 8);
	}

	// Job 3 and the rule that each ratio button gives its frame shape; the frame and a handle
	// drag; apply crops the original at full size; rotating afterwards turns the kept frame.
	@Test
	public void cropRatiosDragAndApplyToOriginal() throws Exception {
		MainActivity a = open(Intent.ACTION_VIEW, picture);
		tool(a.bottomButtonCrop, 3000);
		EditCropView crop = (EditCropView) a.getTopFillContainer().getChildAt(0);
		RectF rect = crop.getCropRect();
		// The first frame covers the whole shown picture of 360 by 270, the 400 by 300 thumbnail
		// at 0.9.
		assertEquals(360f / 270f, rect.width() / rect.height(), 0.02f);
		int[] ids = { R.id.btn11, R.id.btn32, R.id.btn43, R.id.btn23, R.id.btn169, R.id.btn710, R.id.btn916,
				R.id.btn45, R.id.btn54, R.id.btn34, R.id.btnCropOri };
		// ratios[i] is the width over height expected after pressing ids[i].
		float[] ratios = { 1f, 1.5f, 4 / 3f, 2 / 3f, 5 / 3f, 5 / 7f, 7 / 5f, 4 / 5f, 6 / 5f, 15 / 11f, 15 / 11f };
		for (int i = 0; i < ids.length; i++) {
			tool(panel(a, ids[i]), 600);
			rect = crop.getCropRect();
			assertEquals("button " + i, ratios[i], rect.width() / rect.height(), 0.02f);
			// Every frame stays inside the 360 by 270 picture; the extra pixel allows for
			// rounding.
			assertTrue(rect.width() <= 361 && rect.height() <= 271);
		}
		tool(panel(a, R.id.btn11), 600);
		View frame = crop.findViewById(R.id.crop_frame);
		// The 1:1 frame starts 270 wide; the frame drag pushes it against the picture's left edge,
		// and the handle drag takes off 60, leaving 270 − 60 = 210.
		drag(frame, 50, 50, -100, 0);
		drag(crop.findViewById(R.id.bottom_right_handle), 10, 10, -60, -60);
		rect = crop.getCropRect();
		assertEquals(210f, rect.width(), 2f);
		assertEquals(rect.width(), rect.height(), 1f);
		assertEquals(0f, rect.left - matrix(a.pictureView)[Matrix.MTRANS_X], 2f);

		tool(panel(a, R.id.btnCropApply), 4000);
		assertEquals(1, a.getFunctionId());
		assertEquals(a.thumbnail.getWidth(), a.thumbnail.getHeight());
		Bitmap original = Utils.getBitmapFromIplImage(a.getSaveCache());
		// 210 shown pixels at 800 / 360 original pixels each is about 467.
		assertEquals(210 * 800 / 360f, original.getWidth(), 3f);
		assertEquals(original.getWidth(), original.getHeight());
		// The frame keeps the picture's top-left corner and reaches past its middle (467 > 400 and
		// > 300), so its corners show TL and BR.
		assertTrue(near(original.getPixel(5, 5), TL));
		assertTrue(near(original.getPixel(original.getWidth() - 5, original.getHeight() - 5), BR));
		assertFalse(App.pictureInfo.isSaved());

		// cropRect is in original coordinates; a copy is kept because the rotate changes it in
		// place.
		RectF kept = new RectF(a.cropRect);
		tool(a.bottomButtonFocus, 1500);
		tool(panel(a, R.id.btnRoate90), 1500);
		// A right turn maps the rect as new left = image width − old bottom and new top = old
		// left.
		assertEquals(a.cropImageWidth - kept.bottom, a.cropRect.left, 1f);
		assertEquals(kept.left, a.cropRect.top, 1f);
	}

	// Job 3, error path: a frame smaller than the minimum on a small picture gives the toast.
	@Test
	public void cropTooSmallGivesToast() throws Exception {
		File small = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/small.jpg"), 200, 150);
		MainActivity a = open(Intent.ACTION_VIEW, small);
		tool(a.bottomButtonCrop, 3000);
		EditCropView crop = (EditCropView) a.getTopFillContainer().getChildAt(0);
		// A 300 px drag would close the frame; it stops at the view's minimum, less its two handle
		// halves.
		drag(crop.findViewById(R.id.top_left_handle), 5, 5, 300, 300);
		assertEquals(crop.getMinSize() - 2 * crop.getHandleHalf(), crop.getCropRect().width(), 1f);
		tool(panel(a, R.id.btnCropApply), 3000);
		assertEquals(a.getString(R.string.crop_none), toast());
		assertEquals(0, a.getSaveCache());
		// Crop refuses: no save cache, and function 2 (the crop panel) stays open.
		assertEquals(2, a.getFunctionId());
	}

	private static TextSticker sticker(MainActivity a, int index) {
		// textItems is a private field of the sticker view, read by reflection.
		java.util.List<TextSticker> items = ReflectionHelpers.getField(a.textImageView, "textItems");
		return items.get(index);
	}

	private static float field(TextSticker sticker, String name) {
		// The named field must hold a Float, or the cast throws.
		return (Float) ReflectionHelpers.getField(sticker, name);
	}

	/** Draws the window, as a frame on the phone does (stickers place their icons when drawn). */
	private static void draw(MainActivity a) throws Exception {
		// The image file itself goes unused; what matters is the draw pass.
		Host.screenshot(a, new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots"), "editor");
	}

	// Job 4: rotate and flip turn the preview, and the tilt-shift centre and the stickers follow;
	// leaving the panel applies the steps to the image handles and the edit base.
	@Test
	public void rotateAndFlipMovePreviewShiftAndStickers() throws Exception {
		MainActivity a = open(Intent.ACTION_SEND, picture);
		a.bottomButtonRotate.performClick();
		// The tilt-shift panel opens with its bounds set only after its first layout, so the test
		// waits for them.
		Host.until(() -> a.shiftBounds != null, () -> frames(50));
		// Cloned so the centre before the turn can be compared after it.
		ShiftParam shift = a.shiftParam.clone();
		tool(a.bottomButtonOther, 1500);
		tool(panel(a, R.id.txtI1), 500);
		TextSticker text = sticker(a, 0);
		float x = field(text, "translateX"), y = field(text, "translateY");

		tool(a.bottomButtonFocus, 1500);
		assertNotNull(a.overlayBitmap);
		// A right turn makes the thumbnail 300 wide and puts TL at the top right and BL at the top
		// left.
		tool(panel(a, R.id.btnRoate90), 1500);
		assertEquals(300, a.thumbnail.getWidth());
		assertTrue(near(a.thumbnail.getPixel(250, 50), TL));
		assertTrue(near(a.thumbnail.getPixel(50, 50), BL));
		assertNotEquals(shift.centerX, a.shiftParam.centerX);
		assertEquals(300, a.overlayBitmap.getWidth());
		assertTrue(x != field(text, "translateX") || y != field(text, "translateY"));
		x = field(text, "translateX");
		tool(panel(a, R.id.btnFlipHorizontal), 1500);
		// The flip mirrors TL back to the top left.
		assertTrue(near(a.thumbnail.getPixel(50, 50), TL));
		assertNotEquals(x, field(text, "translateX"), 1f);
		// While the panel is open only the preview turns; the source handle keeps 400 until the
		// panel is left.
		assertEquals(400, Utils.getIplImageWidth(a.sourceImageId));

		tool(a.bottomButtonDefault, 1500);
		assertEquals(300, Utils.getIplImageWidth(a.sourceImageId));
		assertEquals(300, Utils.getIplImageWidth(a.thumbnailImageId));
		assertEquals(300, a.editedBitmap.getWidth());
		assertTrue(near(Utils.getBitmapFromIplImage(a.sourceImageId).getPixel(50, 50), TL));
		// One entry per step: 90 for the right turn, −1 for the horizontal flip.
		assertEquals(java.util.Arrays.asList(90, -1), a.originalRotateSteps);
		assertFalse(App.pictureInfo.isSaved());
	}

	// Rules: the recorded rotate/flip steps compose as one turn of the full-size original (right,
	// flip, right = a mirror), and the save chain applies one-tap, fx and adjust in that order.
	@Test
	public void saveComposesRotateFlipAndAppliesStepsInOrder() throws Exception {
		MainActivity a = open(Intent.ACTION_VIEW, picture);
		// Medium one-tap matches the strength 50 given to OnceFilter in the reference chain below.
		tool(panel(a, R.id.btnMedium), 1000);
		tool(a.bottomButtonFocus, 1500);
		tool(panel(a, R.id.btnRoate90), 1000);
		tool(panel(a, R.id.btnFlipHorizontal), 1000);
		tool(panel(a, R.id.btnRoate90), 1000);
		tool(a.bottomButtonBorder, 2000);
		tool(panel(a, R.id.fx_panel_toggle), 800);
		// Class tag 1, then its third fx item.
		tool(panel(a, R.id.fx_panel_classes_container).findViewWithTag(1), 1500);
		tool(((ViewGroup) panel(a, R.id.fx_panel_fx_container)).getChildAt(2), 2500);
		tool(a.bottomButtonFx, 1500);
		tool(panel(a, R.id.slider_brightness_button), 1500);
		((SeekBar) a.findViewById(R.id.slider_seekbar)).setProgress(140);
		frames(2000);
		FxParam fx = a.fxParam.clone();
		assertTrue(fx.hasChanged());
		assertEquals(40, a.editParam.brightness);

		tool(a.shareButton, 5000);
		Bitmap saved = BitmapFactory.decodeFile(saved().getPath());

		Bitmap original = BitmapFactory.decodeFile(picture.getPath());
		Matrix mirror = new Matrix();
		mirror.setScale(-1, 1);
		// The mirror is stored as a lossless PNG, so the only loss left in the comparison is the
		// saved JPEG's.
		File flipped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flipped.png");
		try (FileOutputStream out = new FileOutputStream(flipped)) {
			Bitmap.createBitmap(original, 0, 0, 800, 600, mirror, false).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The reference repeats the save chain on the mirrored original, each step into a fresh
		// clone: one-tap, then fx, then adjust.
		int image = Utils.createIplImageByPath(flipped.getPath());
		int once = Utils.cloneIplImage(image);
		OnceFilter.filter(image, once, 50);
		int fxd = Utils.cloneIplImage(once);
		FxFilter.filter(once, fxd, fx, false);
		int edited = Utils.cloneIplImage(fxd);
		EditFilter.filter(fxd, edited, a.editParam.clone());
		Bitmap expected = Utils.getBitmapFromIplImage(edited);
		// A mean under 8 of a possible 765 per sampled pixel.
		assertTrue("diff " + diff(expected, saved), diff(expected, saved) < 8);
	}

	/** A user drag on a seek bar to the given share of its width. */
	private static void slide(SeekBar bar, float share) {
		// Down and up at one point with no move, as a tap on the bar.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * share, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * share, bar.getHeight() / 2f);
	}

	// Jobs 5, 6 and 7: the five fx categories with their item strips, the check mark and the
	// blend slider; the 20 frames; the five adjust sliders.
	@Test
	public void effectsFramesAndSliders() throws Exception {
		MainActivity a = open(Intent.ACTION_SEND, picture);
		Bitmap plain = a.thumbnail.copy(Bitmap.Config.ARGB_8888, false);
		tool(a.bottomButtonBorder, 2000);
		// The border button opens the fx panel as function 4.
		assertEquals(4, a.getFunctionId());
		ViewGroup classes = (ViewGroup) panel(a, R.id.fx_panel_classes_container);
		ViewGroup items = (ViewGroup) panel(a, R.id.fx_panel_fx_container);
		assertEquals(5, classes.getChildCount());
		for (int c = 1; c <= 5; c++) {
			// The class list is toggled open again before each class is picked.
			tool(panel(a, R.id.fx_panel_toggle), 800);
			tool(classes.findViewWithTag(c), 1500);
			int[] ids = a.getResources().getIntArray(
					a.getResources().getIdentifier("fx_ids_" + c, "array", a.getPackageName()));
			// One strip child per fx id plus one more, the check mark read at the end.
			assertEquals(ids.length + 1, items.getChildCount());
		}
		int[] ids = a.getResources().getIntArray(R.array.fx_ids_5);
		View item = items.getChildAt(2);
		tool(item, 2500);
		// classes ends on tag 5, so the third item selects fx_ids_5[2].
		assertEquals(ids[2], a.fxParam.fxId);
		View check = items.getChildAt(items.getChildCount() - 1);
		assertEquals(View.VISIBLE, check.getVisibility());
		assertTrue(check.getAnimation().getFillAfter());
		int filtered = diff(plain, a.thumbnail);
		assertTrue(filtered > 10);
		SeekBar blend = (SeekBar) a.findViewById(R.id.slider_seek);
		assertTrue(blend.isShown());
		slide(blend, 0.3f);
		frames(2500);
		// blend is 100 minus the bar's progress; a blend over 50 weakens the filter until the
		// difference from the plain picture falls below half.
		assertEquals(100 - blend.getProgress(), a.fxParam.blend);
		assertTrue(a.fxParam.blend > 50);
		assertTrue(diff(plain, a.thumbnail) < filtered / 2);

		tool(a.bottomButtonShift, 1500);
		ViewGroup frames = (ViewGroup) panel(a, R.id.frameContainer);
		// The 20 frames take 21 strip children.
		assertEquals(21, frames.getChildCount());
		tool(frames.getChildAt(5), 2000);
		assertEquals(5, a.borderIndex);
		Bitmap frame = a.pictureView.getFrameBitmap();
		// The frame is opaque at its corner and see-through at its centre.
		assertEquals(255, Color.alpha(frame.getPixel(1, 1)));
		assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));

		tool(a.bottomButtonFx, 1500);
		int[] sliders = { R.id.slider_brightness_button, R.id.slider_contrast_button, R.id.slider_strength_button,
				R.id.slider_saturation_button, R.id.slider_detail_button };
		SeekBar bar = (SeekBar) a.findViewById(R.id.slider_seekbar);
		for (int id : sliders) {
			tool(panel(a, id), 1500);
			assertTrue(panel(a, id).isSelected());
			// One progress of 150 for each slider; the asserted results below are 50 for four of
			// them and −75 for strength.
			bar.setProgress(150);
			frames(1500);
		}
		assertEquals(50, a.editParam.brightness);
		assertEquals(50, a.editParam.contrast);
		assertEquals(-75, a.editParam.strength);
		assertEquals(50, a.editParam.saturation);
		assertEquals(50, a.editParam.detail);
		// Red at the corner (2, 2) must fall more than 30 below red at (100, 75), inside the same
		// quadrant.
		assertTrue(Color.red(a.thumbnail.getPixel(2, 2)) < Color.red(a.thumbnail.getPixel(100, 75)) - 30);
	}

	// Job 8: tilt-shift opens round at the middle preset; presets, line, drag, pinch-rotate and
	// the size slider reach the activity's shift, which the other panels keep; none clears it.
	@Test
	public void tiltShiftFocus() throws Exception {
		MainActivity a = open(Intent.ACTION_SEND, picture);
		a.bottomButtonRotate.performClick();
		frames(1000);
		// The drawn layout places the shift view before its bounds are set.
		draw(a);
		frames(2500);
		assertTrue(a.session instanceof ShiftFragment);
		assertEquals(80, a.shiftParam.strength);
		assertEquals(ShiftParam.ROUND, a.shiftParam.shiftType);
		assertNotNull(a.shiftBounds);
		tool(panel(a, R.id.shiftPreset5), 2500);
		assertEquals(135, a.shiftParam.strength);
		tool(panel(a, R.id.shiftLine), 2500);
		assertEquals(ShiftParam.LINE, a.shiftParam.shiftType);
		// The shift view is the first child of the first child of pictop_fill.
		View view = ((ViewGroup) a.findViewById(R.id.pictop_fill)).getChildAt(0);
		view = ((ViewGroup) view).getChildAt(0);
		int cx = a.shiftParam.centerX, cy = a.shiftParam.centerY, r = a.shiftParam.radius1;
		drag(view, 180, 200, 40, 30);
		frames(2500);
		// The centre moves by the same 40 and 30 as the finger, so one view pixel is one shift
		// unit here.
		assertEquals(cx + 40, a.shiftParam.centerX);
		assertEquals(cy + 30, a.shiftParam.centerY);
		touch(view, MotionEvent.ACTION_DOWN, 130, 300);
		touch(view, MotionEvent.ACTION_POINTER_DOWN, 130, 300, 250, 300);
		// The finger gap shrinks from 120 to about 70.7 (a 50, 50 diagonal) and its line turns
		// from level to 45°; the radius drops by 25, about half the 49 px lost.
		touch(view, MotionEvent.ACTION_MOVE, 130, 300, 180, 350);
		touch(view, MotionEvent.ACTION_POINTER_UP, 130, 300, 180, 350);
		touch(view, MotionEvent.ACTION_UP, 130, 300);
		frames(2500);
		assertEquals(r - 25, a.shiftParam.radius1, 1);
		assertEquals(45, Math.abs(a.shiftParam.degree), 2);
		SeekBar size = (SeekBar) a.findViewById(R.id.shiftSeekbar);
		slide(size, 0.9f);
		frames(2500);
		// radius2 is radius1 plus the bar's progress plus radiusGap.
		assertEquals(a.shiftParam.radius1 + size.getProgress() + com.ei.hdrphoto.widget.ShiftViewCenter.radiusGap,
				a.shiftParam.radius2);
		ShiftParam kept = a.shiftParam.clone();
		Bitmap shifted = a.thumbnail.copy(Bitmap.Config.ARGB_8888, false);
		// The shown thumbnail has the blur over the edit base, so the two differ.
		assertFalse(shifted.sameAs(a.editedBitmap));

		tool(a.bottomButtonDefault, 2500);
		assertEquals(kept.toString(), a.shiftParam.toString());
		assertFalse(a.thumbnail.sameAs(a.editedBitmap));
		tool(a.bottomButtonRotate, 3000);
		tool(panel(a, R.id.shiftNone), 1500);
		// None resets the shift to its unchanged state and clears its bounds.
		assertFalse(a.shiftParam.hasChanged(true));
		assertNull(a.shiftBounds);
	}

	// Job 9: the 15 styles; a sticker is typed into through the soft keyboard bridge, restyled,
	// moved, turned and scaled, deleted; at most 8; leaving bakes them into the overlay.
	@Test
	public void textStickers() throws Exception {
		MainActivity a = open(Intent.ACTION_SEND, picture);
		tool(a.bottomButtonOther, 1500);
		for (int i = 1; i <= 15; i++) {
			// Style buttons txtI1 to txtI15 are found by name.
			assertNotNull(panel(a, a.getResources().getIdentifier("txtI" + i, "id", a.getPackageName())));
		}
		tool(panel(a, R.id.txtI3), 500);
		TextSticker text = sticker(a, 0);
		draw(a);
		float w = field(text, "scaledWidth"), x = field(text, "translateX"), y = field(text, "translateY");
		// Taps just inside the sticker's top middle; selecting it gives pictureView focus, and
		// text committed through its input connection lands in the sticker.
		tap(a.textImageView, x + w / 2, y + 5);
		assertSame(text, a.textImageView.getSelectedItem());
		Host.settle(200);
		assertTrue(a.pictureView.isFocused());
		a.pictureView.onCreateInputConnection(new EditorInfo()).commitText("Hi", 1);
		assertEquals("Hi", ReflectionHelpers.getField(text, "text"));
		tool(panel(a, R.id.txtI5), 500);
		// Restyling stores the pressed style button's tag as the sticker's position.
		assertEquals(panel(a, R.id.txtI5).getTag(), text.getPosition());
		assertNotEquals(panel(a, R.id.txtI3).getTag(), text.getPosition());

		draw(a);
		x = field(text, "translateX");
		y = field(text, "translateY");
		// A drag starting inside the sticker moves it by the same 30 and 20.
		drag(a.textImageView, x + 40, y + 20, 30, 20);
		assertEquals(x + 30, field(text, "translateX"), 1f);
		assertEquals(y + 20, field(text, "translateY"), 1f);
		draw(a);
		float size = (Integer) ReflectionHelpers.getField(text, "rotateIconSize") / 2f;
		// Centre of the rotate icon; dragging it 40 left and 10 up shrinks and turns the sticker.
		float rx = field(text, "rotateIconX") + size, ry = field(text, "rotateIconY") + size;
		drag(a.textImageView, rx, ry, -40, -10);
		assertTrue(field(text, "scale") < 0.9f);
		assertNotEquals(0f, field(text, "rotateAngle"), 1f);
		draw(a);
		size = (Integer) ReflectionHelpers.getField(text, "deleteIconSize") / 2f;
		// A tap at the centre of the delete icon removes the sticker.
		tap(a.textImageView, field(text, "deleteIconX") + size, field(text, "deleteIconY") + size);
		assertEquals(0, a.textImageView.getItemCount());

		// Nine adds against a limit of 8; the last is refused with the toast naming 8.
		for (int i = 0; i < 9; i++) {
			tool(panel(a, R.id.txtI1), 200);
			draw(a);
			tap(a.textImageView, 350, 290);
		}
		assertEquals(8, a.textImageView.getItemCount());
		assertEquals(a.getString(R.string.txt_toast_hint, 8), toast());
		// No overlay while the text panel is open; leaving it bakes the stickers into a 400 by 300
		// overlay, which diff shows is not blank.
		assertNull(a.overlayBitmap);
		tool(a.bottomButtonDefault, 1500);
		assertNotNull(a.overlayBitmap);
		assertTrue(diff(a.overlayBitmap, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) > 0);
	}

	// Job 10: a save writes the full-size picture with its frame and pasted sticker to the album,
	// adds its row and the share copy (sized by the share setting), and tells where; saving again
	// says it is already saved.
	@Test
	public void saveWritesAlbumFileRowAndShareCopy() throws Exception {
		// 120000 pixels is 400 × 300, a quarter of 800 × 600, so the share copy keeps 4:3 at half
		// the side.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("share_pic_pixel", 120000).commit();
		MainActivity a = open(Intent.ACTION_SEND, picture);
		tool(a.bottomButtonShift, 1500);
		tool(((ViewGroup) panel(a, R.id.frameContainer)).getChildAt(3), 2000);
		tool(a.bottomButtonOther, 1500);
		tool(panel(a, R.id.txtI1), 500);
		draw(a);
		tool(a.shareButton, 6000);
		File file = saved();
		assertEquals(new File(App.albumPath), file.getParentFile());
		assertTrue(App.pictureInfo.isSaved());
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		assertEquals(800, bitmap.getWidth());
		assertEquals(600, bitmap.getHeight());
		// The frame covers the corner, while (100, 250) lies inside the TL quadrant and inside the
		// frame.
		assertFalse(near(bitmap.getPixel(2, 2), TL));
		assertTrue(near(bitmap.getPixel(100, 250), TL));
		// The sticker's position mapped into 800 by 600 coordinates; more than 3 of the samples
		// taken every 3 px along one row not matching TL show the pasted text.
		android.graphics.Point at = a.textImageView.getItemPoint(0, 800, 600);
		int marks = 0;
		for (int x = at.x; x < at.x + 300; x += 3) {
			marks += near(bitmap.getPixel(x, at.y + 40), TL) ? 0 : 1;
		}
		assertTrue(marks > 3);
		assertNotNull(PictureQuery.findByPath(a, file.getPath()));
		File share = new File(App.tempDirStr, "HZP_share_temp.jpg");
		assertEquals(share.getPath(), App.pictureInfo.getSharePath());
		Bitmap copy = BitmapFactory.decodeFile(share.getPath());
		assertEquals(400, copy.getWidth(), 2);
		assertEquals(300, copy.getHeight(), 2);
		assertFalse(a.saving);

		// A second press only says the picture is already saved.
		tool(a.shareButton, 500);
		assertEquals(a.getString(R.string.already_saved_message), toast());
	}

	// Job 10: a save that cannot write the picture (the album path is a file) tells no saved
	// path and leaves the edits unsaved.
	@Test
	public void failedSaveTellsNoPathAndKeepsEditsUnsaved() throws Exception {
		MainActivity a = open(Intent.ACTION_SEND, picture);
		// The album path now names a file rather than a folder, so writing the picture fails.
		App.albumPath = picture.getPath();
		tool(a.shareButton, 0);
		// Runs no frames on the click and waits only until saving ends.
		Host.until(() -> !a.saving, () -> frames(50));
		String prefix = a.getString(R.string.saved_to);
		assertFalse(toast() != null && toast().startsWith(prefix));
		assertFalse(App.pictureInfo.isSaved());
	}

	// Job 10: a camera picture from the app's own collection opens for auto-save; saving it
	// unedited writes no copy, only the share copy, and tells its own path.
	@Test
	public void autoSaveOfCollectionPicture() throws Exception {
		File shot = jpeg(new File(App.albumPath, "shot.jpg"), 800, 600);
		File small = jpeg(new File(App.thumbnailPath, "shot_s.jpg"), 40, 30);
		com.ei.hdrphoto.picture.entity.CollectionPicture row = new com.ei.hdrphoto.picture.entity.CollectionPicture();
		// One path leaves hdr at 0, and setAddTimestamp fills the date text.
		row.setMultiPath(shot.getPath());
		row.setAddTimestamp(System.currentTimeMillis());
		row.setMultiSmallThumbnail(new String[] { small.getPath() });
		row.setMultiMediumThumbnail(new String[] { small.getPath() });
		PictureQuery.insert(RuntimeEnvironment.getApplication(), row);
		// Extra action 1 matches what the editor's Album button sends.
		Intent request = new Intent(RuntimeEnvironment.getApplication(), AlbumMainActivity.class).putExtra("action", 1);
		AlbumMainActivity picker = (AlbumMainActivity) Host.open(request);
		Host.settle(300);
		picker.findViewById(R.id.album_main_tab_collection).performClick();
		frames(600);
		ViewGroup list = Host.find(picker.getWindow().getDecorView(), com.ei.hdrphoto.widget.PinnedHeaderListView.class);
		list.getChildAt(0).findViewById(R.id.presentation_album_item1).performClick();
		Host.settle(1500);
		Intent editor = Host.nextStarted(picker);
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertTrue(App.pictureInfo.isAutoSave());
		// The editor opens with the intent the picker started.
		controller = Robolectric.buildActivity(MainActivity.class, editor).setup();
		Host.settle(1500);
		MainActivity a = controller.get();
		// Listed before saving to prove no copy is added.
		String[] before = new File(App.albumPath).list();

		tool(a.shareButton, 3000);
		// An unedited collection picture reports its own file as the saved path.
		assertEquals(shot, saved());
		assertTrue(App.pictureInfo.isSaved());
		assertEquals(before.length, new File(App.albumPath).list().length);
		assertTrue(new File(App.pictureInfo.getSharePath()).exists());
		assertNotNull(App.pictureInfo.getShareTumbnail());
	}

	// Job 11, entered by EDIT with a media store picture: share saves silently, then opens the
	// share screen showing the thumbnail.
	@Test
	public void shareSavesThenOpensShareScreen() throws Exception {
		// The provider serves the media store authority; the loop takes the _id of the row whose
		// _data is the test picture into a content URI.
		Robolectric.setupContentProvider(com.ei.hdrphoto.media.MediaStoreProvider.class, MediaStore.AUTHORITY);
		Uri uri = null;
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data" }, null, null, null)) {
			while (c.moveToNext()) {
				if (picture.getPath().equals(c.getString(1))) {
					uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
				}
			}
		}
		MainActivity a = open(Intent.ACTION_EDIT, uri);
		assertEquals(picture.getPath(), App.pictureInfo.getPath());
		tool(panel(a, R.id.btnStrong), 1000);
		// The redo button starts the share: a silent save, then the share screen.
		tool(a.redoButton, 5000);
		assertTrue(App.pictureInfo.isSaved());
		assertTrue(saved().exists());
		Intent share = Host.nextStarted(a);
		assertEquals(ShareV2Activity.class.getName(), share.getComponent().getClassName());
		ShareV2Activity screen = (ShareV2Activity) Host.open(share);
		Host.settle(500);
		ImageView photo = (ImageView) screen.findViewById(R.id.share_photo_iv);
		// The very same thumbnail bitmap the save made.
		assertSame(App.pictureInfo.getShareTumbnail(), ((BitmapDrawable) photo.getDrawable()).getBitmap());
		assertEquals(400, App.pictureInfo.getShareTumbnail().getWidth());
	}

	private static void answer(boolean positive) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// positive_button and negative_button are the dialog's answer buttons.
		dialog.findViewById(positive ? R.id.positive_button : R.id.negative_button).performClick();
	}

	// Job 12: with unsaved edits Back, Home and Album ask first: leave without saving, save and
	// go home, open the album without saving.
	@Test
	public void leavingAsksToSaveUnsavedEdits() throws Exception {
		MainActivity a = open(Intent.ACTION_SEND, picture);
		tool(panel(a, R.id.btnStrong), 1000);
		// With unsaved edits, Back shows the dialog instead of finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		answer(false);
		assertTrue(a.isFinishing());
		assertNull(Host.nextStarted(a));
		assertFalse(App.pictureInfo.isSaved());

		a = open(Intent.ACTION_SEND, picture);
		tool(panel(a, R.id.btnStrong), 1000);
		// Here the undo button leads Home; yes saves first, then starts HomeActivity.
		tool(a.undoButton, 300);
		answer(true);
		frames(5000);
		assertTrue(saved().exists());
		assertEquals(HomeActivity.class.getName(), Host.nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());

		a = open(Intent.ACTION_SEND, picture);
		tool(panel(a, R.id.btnStrong), 1000);
		// The save button leads to the album; no opens it without saving.
		tool(a.saveButton, 300);
		answer(false);
		Intent album = Host.nextStarted(a);
		assertEquals(AlbumMainActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(1, album.getIntExtra("action", 0));
		assertFalse(App.pictureInfo.isSaved());
	}

	// Job 13: turning the device keeps the editor with its crop, rotation and panel, and a
	// save afterwards still carries them.
	@Test
	public void rotatingTheDeviceKeepsTheEdits() throws Exception {
		MainActivity a = open(Intent.ACTION_SEND, picture);
		tool(a.bottomButtonCrop, 3000);
		tool(panel(a, R.id.btn11), 600);
		tool(panel(a, R.id.btnCropApply), 4000);
		tool(a.bottomButtonFocus, 1500);
		tool(panel(a, R.id.btnRoate90), 1500);
		tool(a.bottomButtonFx, 1500);
		Bitmap shown = a.thumbnail;

		// "+land" adds the landscape qualifier; the change goes to the running activity, which the
		// same controller.get() shows is kept, not rebuilt.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		frames(1500);
		assertSame(a, controller.get());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, a.getResources().getConfiguration().orientation);
		assertSame(shown, a.thumbnail);
		// Function 6 is the adjust panel opened last.
		assertEquals(6, a.getFunctionId());
		// Only the right turn is recorded; the crop is not a rotate step.
		assertEquals(java.util.Arrays.asList(90), a.originalRotateSteps);

		tool(a.shareButton, 5000);
		Bitmap bitmap = BitmapFactory.decodeFile(saved().getPath());
		assertEquals(bitmap.getWidth(), bitmap.getHeight());
		// The 1:1 crop spans the full 270 shown height, which is 600 original pixels, and a square
		// keeps 600 by 600 after the turn.
		assertEquals(600, bitmap.getWidth(), 3);
	}
}
