/*
 * Checks the thumbnail service and its background worker. photo() writes JPEGs into App.albumPath,
 * and they are registered as CollectionPicture rows through PictureQuery. The service is then
 * created and started through a ServiceController, and the tests poll the database until each row
 * has its thumbnail paths. The worker is reached through the static
 * UpdateThumbnailService.thumbnailThread, and tearDown destroys the service and joins that thread
 * so it ends with its test. Counting the broadcasts with the Finsh_ThumbNail action shows how many
 * passes of work have finished.
 */
package com.ei.hdrphoto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.preference.PreferenceManager;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.SplashActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** UpdateThumbnailService and its worker, as Splash and Home start it. Screen 360 x 640 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ThumbnailServiceTest {

	private Application app;
	private ServiceController<UpdateThumbnailService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before any file is written under App.albumPath, which both photo() and the service
		// use.
		Host.mountStorage();
	}

	/**
	 * Ends the test's service and its worker: a worker left running would go on reading the next
	 * test's database (the providers are static) and broadcast through this test's context.
	 */
	@After
	public void tearDown() throws InterruptedException {
		// The worker is read before destroy. A test that already ended its own worker sets service
		// to null, and then nothing is done here.
		Thread worker = UpdateThumbnailService.thumbnailThread;
		if (service != null && worker != null) {
			service.destroy();
			worker.join(10000);
			assertFalse(worker.isAlive());
		}
	}

	@Test
	public void splashStartsTheServiceWhoseWorkerMakesThumbnailsUntilDestroyed() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("support_picture_size", "[{\"width\":640,\"height\":480}]").commit();
		File first = photo("first.jpg", 120, 90, 0);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The intent Splash started is reused, so the service is built exactly as Splash asked for
		// it.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateThumbnailService.class.getName(), start.getComponent().getClassName());

		// create() then startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and
		// start id 1.
		service = Robolectric.buildService(UpdateThumbnailService.class, start).create().startCommand(0, 1);
		CollectionPicture done = awaitThumbnails(first);
		assertTrue(new File(done.getMediumThumbnail()).isFile());
		assertTrue(new File(done.getSmallThumbnail()).isFile());
		// One finish broadcast marks the end of the first pass; the second pass below must raise
		// the count to 2.
		Host.until(() -> finishBroadcasts() == 1);

		// With no work left the worker sleeps; a new row wakes it.
		Thread worker = UpdateThumbnailService.thumbnailThread;
		// WAITING means the worker is blocked waiting for work rather than ended. The insert that
		// follows must wake it, which the new row's thumbnails and a second finish broadcast
		// prove.
		awaitState(worker, Thread.State.WAITING);
		CollectionPicture later = new CollectionPicture();
		later.setPath(photo("later.jpg", 60, 40, 0).getPath());
		PictureQuery.insert(app, later);
		awaitThumbnails(new File(later.getPath()));
		Host.until(() -> finishBroadcasts() == 2);
		// Opening Home starts the same service again, which the next assertion checks.
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(UpdateThumbnailService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		service.destroy();
		worker.join(10000);
		assertFalse(worker.isAlive());
		// Null tells tearDown that this worker is already ended, so no second destroy is done.
		service = null;
	}

	/** Medium fits the screen turned as EXIF says, never enlarged; small is a quarter-width square. */
	@Test
	public void thumbnailSizesRotationAndUnreadablePicture() throws Exception {
		File turned = photo("turned.jpg", 800, 400, ExifInterface.ORIENTATION_ROTATE_90);
		File small = photo("small.jpg", 100, 60, 0);
		File broken = new File(App.albumPath, "broken.jpg");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			// These text bytes cannot be decoded as an image. The worker drops the row instead of
			// making thumbnails, which the wait for findByPath to return null checks.
			out.write("not a picture".getBytes());
		}
		for (File file : new File[] { turned, small, broken }) {
			CollectionPicture picture = new CollectionPicture();
			picture.setPath(file.getPath());
			PictureQuery.insert(app, picture);
		}
		service = Robolectric.buildService(UpdateThumbnailService.class).create().startCommand(0, 1);

		CollectionPicture turnedRow = awaitThumbnails(turned);
		CollectionPicture smallRow = awaitThumbnails(small);
		Host.until(() -> PictureQuery.findByPath(app, broken.getPath()) == null);

		// 800 x 400 turned a quarter: 400 x 800 scaled by 0.8 to fit 360 x 640; the left (red)
		// half of the file is now on top.
		Bitmap medium = BitmapFactory.decodeFile(turnedRow.getMediumThumbnail());
		assertEquals(320, medium.getWidth());
		assertEquals(640, medium.getHeight());
		assertEquals(Color.RED, dominant(medium.getPixel(160, 100)));
		assertEquals(Color.BLUE, dominant(medium.getPixel(160, 540)));
		Bitmap square = BitmapFactory.decodeFile(turnedRow.getSmallThumbnail());
		// The small square is 90 px because a quarter of the 360 px screen width is 360 / 4 = 90.
		// The same size comes out for the 100 x 60 picture below, so it does not depend on the
		// source size.
		assertEquals(90, square.getWidth());
		assertEquals(90, square.getHeight());

		// 100 x 60 already fits within 360 x 640, so medium keeps the source size instead of being
		// enlarged.
		Bitmap unscaled = BitmapFactory.decodeFile(smallRow.getMediumThumbnail());
		assertEquals(100, unscaled.getWidth());
		assertEquals(60, unscaled.getHeight());
		assertEquals(90, BitmapFactory.decodeFile(smallRow.getSmallThumbnail()).getWidth());

		// Thumbnails are written to App.thumbnailPath, and each picture and each size gets its own
		// file name.
		assertEquals(new File(App.thumbnailPath), new File(turnedRow.getMediumThumbnail()).getParentFile());
		assertNotEquals(turnedRow.getMediumThumbnail(), turnedRow.getSmallThumbnail());
		assertNotEquals(turnedRow.getSmallThumbnail(), smallRow.getSmallThumbnail());
	}

	/** A JPEG in the album, left half red and right half blue, with the given EXIF orientation. */
	private static File photo(String name, int width, int height, int orientation) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		// Blue fills the whole bitmap, then the clip limits the red fill to columns 0 to width /
		// 2. This gives the red-left, blue-right split that the rotation check reads back.
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(Color.RED);
		File file = new File(App.albumPath, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Orientation 0 writes no tag. Any other value is saved into the JPEG's EXIF after the
		// pixels are written.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return file;
	}

	/**
	 * Waits until the row exists and has a small thumbnail path, then loads it again so both paths
	 * are read fresh.
	 */
	private CollectionPicture awaitThumbnails(File photo) {
		Host.until(() -> {
			CollectionPicture row = PictureQuery.findByPath(app, photo.getPath());
			return row != null && row.getSmallThumbnail() != null;
		});
		return PictureQuery.findByPath(app, photo.getPath());
	}

	private static void awaitState(Thread thread, Thread.State state) {
		Host.until(() -> thread.getState() == state);
	}

	private int finishBroadcasts() {
		int count = 0;
		// Works on a copy of the broadcast list, because the worker thread may broadcast while it
		// is being counted.
		for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			if ("com.ei.hdrphoto.service.Finsh_ThumbNail".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns RED or BLUE when that channel is above 200 and the other is below 60, which allows
	 * for JPEG color drift. Any other pixel comes back unchanged, so a failing assertion shows its
	 * raw value.
	 */
	private static int dominant(int pixel) {
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
				: Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
	}
}
