package com.ei.hdrphoto.collage;

import static com.ei.hdrphoto.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.album.AlbumMainActivity;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.ChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The collage from Home's button, on real pictures: its modes, panels, save, share and state. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

	private static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

	private ActivityController<CollageActivity> controller;
	private CollageActivity activity;
	private CollageView collage;

	/** Home's collage button opens the collage, which asks the album picker for pictures. */
	private void open(int count) throws Exception {
		Host.mountStorage();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_collage_btn).performClick();
		controller = Robolectric.buildActivity(CollageActivity.class, Host.nextStarted(home)).setup();
		activity = controller.get();
		collage = CollageView.instance;
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < count; i++) {
			uris.add(picture("p" + i, 300 + 40 * i, 200 + 30 * i, COLOURS[i]));
		}
		pick(Host.nextStarted(activity), uris);
	}

	/** Answers the 9-picture pick as the picker's CollageTask does: loads them, then RESULT_OK. */
	private void pick(Intent request, ArrayList<Uri> uris) {
		assertEquals(AlbumMainActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(9, request.getIntExtra("size_limit", 0));
		CollageActivity.loadBitmaps(uris);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		frames(2500);
	}

	private static Uri picture(String name, int width, int height, int colour) throws Exception {
		return Uri.fromFile(Host.jpeg(new File(App.albumPath, name + ".jpg"), width, height, colour));
	}

	/** Lets time pass on the main looper, drawing the window as a screen does (animations run on draw). */
	private void frames(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen();
		}
	}

	/** Lets time pass, as frames, until the condition holds (fails after 60 s). */
	private void waitFor(BooleanSupplier done) {
		Host.until(done, () -> {
			Utils.sleep(20);
			frames(50);
		});
	}

	private Bitmap screen() {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		frames(1500);
	}

	/** The colour on screen at a window point. */
	private int colourAt(float x, float y) {
		return screen().getPixel((int) x, (int) y);
	}

	private int colourAtCentre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return colourAt(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	private static void assertColour(int expected, int actual) {
		int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), off < 60);
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private Bitmap asset(String path) throws Exception {
		return BitmapFactory.decodeStream(activity.getAssets().open(path));
	}

	private static float field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(owner)).floatValue();
	}

	/** Long-presses a template cell and drops it at (dx, dy) from the press point. */
	private void dragCell(CollageGView cell, float dx, float dy) {
		touch(cell, MotionEvent.ACTION_DOWN, 20, 20);
		cell.performLongClick();
		touch(cell, MotionEvent.ACTION_MOVE, 20 + dx / 2, 20 + dy / 2);
		touch(cell, MotionEvent.ACTION_MOVE, 20 + dx, 20 + dy);
		touch(cell, MotionEvent.ACTION_UP, 20 + dx, 20 + dy);
		frames(600);
	}

	private String save() throws Exception {
		App.pictureInfo.setIsSaved(false);
		activity.findViewById(R.id.btn_save).performClick();
		waitFor(() -> App.pictureInfo.isSaved());
		return App.pictureInfo.getPath();
	}

	private static int[] size(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return new int[] { o.outWidth, o.outHeight };
	}

	// Job 1: the template for the number of pictures, cells filled, paging with prev/next and dots.
	@Test
	public void templateFillsOneCellPerPictureAndPages() throws Exception {
		open(3);
		CollageGView[] cells = collage.templateView.getCells();
		assertEquals(3, cells.length);
		for (int i = 0; i < 3; i++) {
			assertSame(CollageActivity.bitmaps[i], cells[i].getBitmap());
			assertColour(COLOURS[i], colourAtCentre(cells[i]));
		}
		assertTrue(activity.findViewById(R.id.tab_view_1).isSelected());
		int left = cells[1].getLeft(), top = cells[1].getTop();

		click(R.id.next_button);
		assertTrue(activity.findViewById(R.id.tab_view_2).isSelected());
		assertFalse(activity.findViewById(R.id.tab_view_1).isSelected());
		assertTrue(left != cells[1].getLeft() || top != cells[1].getTop());
		click(R.id.prev_button);
		click(R.id.prev_button);
		assertTrue(activity.findViewById(R.id.tab_view_5).isSelected());
	}

	// Job 2: a tapped cell's panel replaces its picture (picker for one), turns it 90°, closes.
	@Test
	public void cellPanelReplacesRotatesAndCloses() throws Exception {
		open(3);
		CollageGView cell = collage.templateView.getCells()[0];
		touch(cell, MotionEvent.ACTION_DOWN, 20, 20);
		touch(cell, MotionEvent.ACTION_UP, 20, 20);
		frames(500);
		assertSame(cell, collage.selectedView);
		assertEquals(View.VISIBLE, collage.tipPanel.getVisibility());

		click(R.id.collage_rotate);
		Intent single = Host.nextStarted(activity);
		assertEquals(AlbumMainActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(1, single.getIntExtra("size_limit", 0));
		ArrayList<Uri> picked = new ArrayList<Uri>();
		picked.add(picture("new", 320, 240, Color.MAGENTA));
		shadowOf(activity).receiveResult(single, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("output", picked));
		frames(500);
		assertEquals(picked.get(0), CollageActivity.getSelectedUris().get(0));
		assertSame(CollageActivity.bitmaps[0], cell.getBitmap());
		assertColour(Color.MAGENTA, colourAtCentre(cell));

		click(R.id.collage_zoom);
		assertEquals(240, cell.getBitmap().getWidth());
		assertEquals(320, cell.getBitmap().getHeight());
		assertSame(CollageActivity.bitmaps[0], cell.getBitmap());

		click(R.id.collage_delete);
		assertNull(collage.selectedView);
		assertEquals(View.INVISIBLE, collage.tipPanel.getVisibility());
	}

	// Job 3 and the swap rule: a long-press drag onto another cell exchanges the two bitmaps, in
	// the cells and in the collage's list; a drop outside the canvas leaves both, and so does a
	// cancelled drag, which shows the cell again and frees it.
	@Test
	public void longPressDragSwapsTwoCells() throws Exception {
		open(3);
		CollageGView[] cells = collage.templateView.getCells();
		Bitmap first = cells[0].getBitmap(), second = cells[1].getBitmap();

		dragCell(cells[0], cells[1].getLeft() - cells[0].getLeft(), cells[1].getTop() - cells[0].getTop());
		assertSame(second, cells[0].getBitmap());
		assertSame(first, cells[1].getBitmap());
		assertSame(second, CollageActivity.bitmaps[0]);
		assertSame(first, CollageActivity.bitmaps[1]);
		assertColour(COLOURS[1], colourAtCentre(cells[0]));

		dragCell(cells[0], 0, -2000);
		assertSame(second, cells[0].getBitmap());
		assertSame(first, cells[1].getBitmap());
		assertEquals(View.VISIBLE, cells[0].getVisibility());

		touch(cells[0], MotionEvent.ACTION_DOWN, 20, 20);
		cells[0].performLongClick();
		touch(cells[0], MotionEvent.ACTION_MOVE, 80, 80);
		touch(cells[0], MotionEvent.ACTION_CANCEL, 80, 80);
		frames(600);
		assertSame(second, cells[0].getBitmap());
		assertEquals(View.VISIBLE, cells[0].getVisibility());
		assertFalse(cells[0].isTouchLocked());
	}

	// Job 4: free mode shows the pictures as stickers; a drag moves one and brings it to the front,
	// its corner handle turns and scales it.
	@Test
	public void freeStickersMoveToFrontTurnAndScale() throws Exception {
		open(3);
		click(R.id.tab_stitch);
		frames(1000);
		assertEquals(View.VISIBLE, collage.freeCanvas.getVisibility());
		PhotoSticker sticker = collage.freeCanvas.getItemList().getFirst();
		assertEquals(3, collage.freeCanvas.getItemList().size());
		int[] at = new int[2];
		collage.freeCanvas.getLocationInWindow(at);
		float x = at[0] + sticker.offsetX + sticker.scaledWidth / 2, y = at[1] + sticker.offsetY + sticker.scaledHeight / 2;
		float[] before = sticker.getPosition().clone();

		View window = activity.getWindow().getDecorView();
		touch(window, MotionEvent.ACTION_DOWN, x, y);
		touch(window, MotionEvent.ACTION_MOVE, x + 15, y + 10);
		touch(window, MotionEvent.ACTION_MOVE, x + 30, y + 20);
		touch(window, MotionEvent.ACTION_UP, x + 30, y + 20);
		frames(100);
		assertEquals(before[0] + 30, sticker.getPosition()[0], 0.5f);
		assertEquals(before[1] + 20, sticker.getPosition()[1], 0.5f);
		assertSame(sticker, collage.freeCanvas.getItemList().getLast());
		assertSame(sticker, PhotoSticker.selected);

		// The handle: half way to the centre and turned, the sticker shrinks and turns.
		float size = field(sticker, "handleSize");
		float hx = at[0] + field(sticker, "handleLeft") + size / 2, hy = at[1] + field(sticker, "handleTop") + size / 2;
		float cx = x + 30, cy = y + 20, scale = sticker.getScale(), turn = sticker.getRotation();
		touch(window, MotionEvent.ACTION_DOWN, hx, hy);
		touch(window, MotionEvent.ACTION_MOVE, cx + (hx - cx) * 0.7f - (hy - cy) * 0.2f, cy + (hy - cy) * 0.7f + (hx - cx) * 0.2f);
		touch(window, MotionEvent.ACTION_MOVE, cx + (hx - cx) * 0.4f - (hy - cy) * 0.3f, cy + (hy - cy) * 0.4f + (hx - cx) * 0.3f);
		touch(window, MotionEvent.ACTION_UP, cx + (hx - cx) * 0.4f - (hy - cy) * 0.3f, cy + (hy - cy) * 0.4f + (hx - cx) * 0.3f);
		frames(100);
		assertTrue(sticker.getScale() < scale);
		assertNotEquals(turn, sticker.getRotation(), 5f);
	}

	// Job 5: stitching shows a strip; a long-press drag reorders it; the picker sets its pattern.
	@Test
	public void stitchingReordersByDragAndTakesAPattern() throws Exception {
		open(3);
		click(R.id.tab_free);
		frames(1000);
		CollageLayout strip = collage.freeView;
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertColour(COLOURS[0], colourAtCentre(strip.cells[0]));
		int[] at = new int[2];
		strip.cells[0].getLocationInWindow(at);
		float x = at[0] + 40, y = at[1] + 40;
		View window = activity.getWindow().getDecorView();
		touch(window, MotionEvent.ACTION_DOWN, x, y);
		frames(800);
		assertTrue(strip.dragging);
		for (int k = 1; k <= 10; k++) {
			touch(window, MotionEvent.ACTION_MOVE, x, y + k * 20);
			frames(50);
		}
		frames(400);
		touch(window, MotionEvent.ACTION_UP, x, y + 200);
		frames(400);
		assertTrue(strip.settled);
		assertNotEquals(0, strip.order[0]);
		int[] sorted = Arrays.copyOf(strip.order, 3);
		Arrays.sort(sorted);
		assertEquals("[0, 1, 2]", Arrays.toString(sorted));

		click(R.id.background_button);
		click(R.id.collage_frame_2);
		assertEquals(2, strip.stitchIndex);
		assertEquals(2, collage.savedBgIds[2]);
	}

	// A 550 dp screen gives a strip 526 px wide and a 26 px gap, so the pattern's edge images keep
	// their own size: the ones shown must not be the recycled sources.
	@Test
	@Config(qualifiers = "w550dp-h960dp")
	public void stitchPatternAtItsOwnSizeStillDraws() throws Exception {
		open(3);
		click(R.id.tab_free);
		click(R.id.background_button);
		click(R.id.collage_frame_2);
		assertFalse(((BitmapDrawable) collage.freeView.image1.getDrawable()).getBitmap().isRecycled());
	}

	// Job 6: the picker panel replaces the page dots; a frame (template) or background (free)
	// chosen there becomes the canvas's image, and the panel closes again.
	@Test
	public void framesAndBackgroundsPickerShowsTheChosenOne() throws Exception {
		open(2);
		View dots = activity.findViewById(R.id.tab_view_1);
		click(R.id.background_button);
		assertTrue(activity.findViewById(R.id.collage_frame_3).isShown());
		assertFalse(dots.isShown());
		click(R.id.collage_frame_3);
		assertEquals(centre(asset("collage/TemplateFrame/3.png")), centre(collage.templateView.currentBitmap));
		click(R.id.background_button);
		assertTrue(dots.isShown());

		click(R.id.tab_stitch);
		click(R.id.background_button);
		click(R.id.collage_bg_5);
		assertEquals(centre(asset("collage/FreeBg/5.jpg")), centre(collage.freeCanvas.currentBitmap));
		assertEquals(5, collage.savedBgIds[1]);
	}

	// Job 7: save writes the JPEG into the album, its database row, a smaller share copy above the
	// share pixel limit, and the "saved to" toast.
	@Test
	public void saveWritesJpegRowShareCopyAndToast() throws Exception {
		open(3);
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("share_pic_pixel", 20000).commit();
		String path = save();
		assertEquals(new File(App.albumPath), new File(path).getParentFile());
		assertTrue(size(path)[0] > 0);
		assertNotNull(PictureQuery.findByPath(activity, path));
		String share = App.pictureInfo.getSharePath();
		assertEquals(new File(App.tempDirStr, "collage_share.jpg").getPath(), share);
		int[] small = size(share);
		assertTrue(small[0] * small[1] <= 20000);
		assertEquals(activity.getString(R.string.saved_to) + path, ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_save).performClick();
		assertEquals(activity.getString(R.string.already_saved), ShadowToast.getTextOfLatestToast());
	}

	// Job 7: a save that cannot write the collage (the album path is a file) closes its dialog,
	// tells no saved path and leaves the collage unsaved.
	@Test
	public void failedSaveClosesDialogAndTellsNoPath() throws Exception {
		open(3);
		App.albumPath = File.createTempFile("album", ".jpg").getPath();
		App.pictureInfo.setIsSaved(false);
		activity.findViewById(R.id.btn_save).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		assertFalse(App.pictureInfo.isSaved());
		String told = ShadowToast.getTextOfLatestToast();
		assertFalse(told != null && told.startsWith(activity.getString(R.string.saved_to)));
	}

	// The size rule: template and free output take the frame's width and the canvas's shape;
	// stitching (Utils.collageMosaic) takes the frame's width and a height that follows the strips.
	@Test
	public void savedSizeFollowsTheMode() throws Exception {
		open(3);
		for (int tab : new int[] { R.id.tab_tel, R.id.tab_stitch }) {
			click(tab);
			BaseCollageView canvas = collage.bitmapCanvas;
			int[] out = size(save());
			assertEquals(canvas.currentBitmap.getWidth(), out[0]);
			assertEquals(canvas.getHeight() * out[0] / (float) canvas.getWidth(), out[1], 1f);
		}
		click(R.id.tab_free);
		frames(1000);
		int[] out = size(save());
		int width = asset("collage/TemplateFrame/1.png").getWidth();
		assertEquals(width, out[0]);
		float strips = 0;
		for (Bitmap b : CollageActivity.bitmaps) {
			strips += width * 0.9f * b.getHeight() / b.getWidth();
		}
		assertEquals(strips, out[1], width * 0.3f);
	}

	// Job 8: share saves without a dialog and opens the share screen with the collage's
	// thumbnail and size.
	@Test
	public void shareOpensShareScreenWithThumbnailAndSize() throws Exception {
		open(2);
		activity.findViewById(R.id.btn_share).performClick();
		Intent share = Host.nextStarted(activity);
		assertEquals(ShareV2Activity.class.getName(), share.getComponent().getClassName());
		Bitmap thumbnail = App.pictureInfo.getShareTumbnail();
		assertEquals(collage.templateView.getWidth(), thumbnail.getWidth());
		assertEquals(collage.templateView.getWidth(), App.pictureInfo.getWidth());
		assertEquals(collage.templateView.getHeight(), App.pictureInfo.getHeight());
		assertNull(ShadowDialog.getLatestDialog());
		waitFor(() -> App.pictureInfo.isSaved());
		assertTrue(new File(App.pictureInfo.getSharePath()).exists());

		Activity screen = Host.open(share);
		ImageView photo = (ImageView) screen.findViewById(R.id.share_photo_iv);
		assertSame(thumbnail, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	// Job 9: a rotation keeps mode, page, frame, the cells' pan and a swap; Back and Home ask
	// before discarding; a dismissed dialog leaves a later save on the screen.
	@Test
	public void rotationKeepsStateAndHomeBackAskBeforeDiscarding() throws Exception {
		open(3);
		click(R.id.next_button);
		click(R.id.background_button);
		click(R.id.collage_frame_3);
		click(R.id.background_button);
		CollageGView[] cells = collage.templateView.getCells();
		dragCell(cells[0], cells[1].getLeft() - cells[0].getLeft(), cells[1].getTop() - cells[0].getTop());
		String fit = Arrays.toString(cells[2].getMatrixValues());
		touch(cells[2], MotionEvent.ACTION_DOWN, 30, 30);
		touch(cells[2], MotionEvent.ACTION_MOVE, 40, 35);
		touch(cells[2], MotionEvent.ACTION_MOVE, 50, 40);
		touch(cells[2], MotionEvent.ACTION_UP, 50, 40);
		frames(1000);
		float[] pan = cells[2].getMatrixValues();
		assertNotEquals(fit, Arrays.toString(pan));

		controller.recreate();
		activity = controller.get();
		collage = CollageView.instance;
		frames(2500);
		cells = collage.templateView.getCells();
		assertTrue(activity.findViewById(R.id.tab_view_2).isSelected());
		assertEquals(3, collage.savedBgIds[2]);
		assertColour(COLOURS[1], colourAtCentre(cells[0]));
		assertColour(COLOURS[0], colourAtCentre(cells[1]));
		assertEquals(Arrays.toString(pan), Arrays.toString(cells[2].getMatrixValues()));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
		assertFalse(activity.isFinishing());
		ShadowDialog.getLatestDialog().cancel();
		click(R.id.btn_home);
		ShadowDialog.getLatestDialog().cancel();
		save();
		frames(500);
		assertFalse(activity.isFinishing());
		assertNull(Host.nextStarted(activity));

		click(R.id.next_button);
		click(R.id.btn_home);
		ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
		assertEquals(HomeActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// A re-pick with more pictures leaves the free canvas of the old count until it is shown
	// again; a rotation then keeps the new pictures and rebuilds both modes for them.
	@Test
	public void rotationAfterRepickKeepsTheNewPictures() throws Exception {
		open(2);
		click(R.id.tab_stitch);
		click(R.id.tab_tel);
		click(R.id.collage_framemode);
		ArrayList<Uri> uris = new ArrayList<Uri>(CollageActivity.getSelectedUris());
		uris.add(picture("p2", 380, 260, COLOURS[2]));
		pick(Host.nextStarted(activity), uris);
		assertEquals(3, collage.templateView.getCells().length);

		controller.recreate();
		activity = controller.get();
		collage = CollageView.instance;
		frames(2500);
		CollageGView[] cells = collage.templateView.getCells();
		assertEquals(3, cells.length);
		assertColour(COLOURS[2], colourAtCentre(cells[2]));
		click(R.id.tab_stitch);
		assertEquals(3, collage.freeCanvas.getItemList().size());
		assertTrue(collage.freeCanvas.getItemList().getFirst().getScale() > 0);
	}

	// The layout rule: each cell takes the rectangle its row of the table gives, scaled from the
	// 248x308 design space to the canvas, and lies inside the canvas.
	@Test
	public void templateCellsCoverTheCanvasAsTheTableSays() throws Exception {
		open(4);
		BaseCollageView canvas = collage.templateView;
		float sx = canvas.getWidth() / 248f, sy = canvas.getHeight() / 308f;
		for (int page = 0; page < CollageLayouts.getLayoutCount(4); page++) {
			CellParams[] table = CollageLayouts.getLayouts(4, page);
			CollageGView[] cells = collage.templateView.getCells();
			for (int i = 0; i < 4; i++) {
				assertEquals(table[i].weight * sx, cells[i].getLeft(), 2f);
				assertEquals(table[i].offsetX * sy, cells[i].getTop(), 2f);
				assertEquals(table[i].offsetY * sx, cells[i].getWidth(), 2f);
				assertEquals(table[i].scale * sy, cells[i].getHeight(), 2f);
				assertTrue(cells[i].getRight() <= canvas.getWidth() && cells[i].getBottom() <= canvas.getHeight());
			}
			click(R.id.next_button);
		}
	}
}
