/*
 * Base for camera capture modes. It holds the current shot's ready flag, rotation and location,
 * plus the thumbnail target size read from resources. saveJpeg writes raw JPEG bytes to a path and
 * can register the file in the picture collection through addToCollection. createThumbnail decodes
 * a downsampled, rotated bitmap from the same bytes, and newImagePath builds a fresh .jpg path in
 * the album folder. Subclasses supply takePicture, isReady and reset.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.album.PictureFileHelper;
import com.ei.hdrphoto.picture.camera.CameraActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;

import java.io.File;

public abstract class CameraCapture
{
	protected int rotation;
	protected Location location;
	protected static final String TAG = CameraCapture.class.getSimpleName();
	/**
	 * Static, so it is shared by all captures; it is cleared before each shot and set once the
	 * shot is saved (for the square shot, once the crop task finishes).
	 */
	public static boolean cropped = false;
	/**
	 * ready starts true; a subclass clears it while a shot is in progress, and setReady restores
	 * it.
	 */
	protected boolean ready = true;
	protected CameraActivity activity;
	protected boolean autoFocus;
	protected int thumbheight = 0;
	protected int thumbWidth = 0;

	public CameraCapture(CameraActivity activity, boolean autoFocus) {
		this.activity = activity;
		this.autoFocus = autoFocus;
		// The thumbnail size is read once, at construction.
		thumbWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.camera_album_thumbnail_width);
		thumbheight = this.activity.getResources().getDimensionPixelSize(R.dimen.camera_album_thumbnail_height);
	}

	public abstract void takePicture(Camera camera, int rotation,
			Location location);

	public abstract boolean isReady();

	public abstract void reset();

	public final void setReady() {
		this.ready = true;
	}

	public final void saveJpeg(byte[] jpegData, String filepath,
			boolean createThumbnail, Location location) {
		try {
			Utils.markTime("save");
			File file = new File(filepath);
			if(file.exists()) {
				file.delete();
			}
			Utils.writeFile(jpegData, filepath);
			// true only adds the file to the collection; no bitmap is made here.
			if(createThumbnail) {
				addToCollection(location, filepath);
			}
			Utils.markTime("save");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void addToCollection(Location location,
			String... paths) {
		// Each call creates one collection entry holding all given paths, stamped with the current
		// time and device model.
		CollectionPicture picture = new CollectionPicture();
		picture.setMultiPath(paths);
		picture.setAddTimestamp(System.currentTimeMillis());
		picture.setDevice(Build.MODEL);
		// Without a location, both coordinates are stored as 0.0.
		picture.setLatitude(location == null ? 0.0D : location.getLatitude());
		picture.setLogitude(location != null ? location.getLongitude() : 0.0D);
		PictureQuery.insert(this.activity, picture);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	protected static Bitmap createThumbnail(byte[] jpegData, int maxWidth,
			int maxHeight, int rotation) {
		Utils.markTime("camera create thumbnail");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		options = new BitmapFactory.Options();
		// The sample factor uses integer division: a 4000x3000 JPEG with a 200x150 target gives
		// max(20, 20) = 20. A source smaller than the target gives 0, which BitmapFactory treats
		// as 1.
		int scale = Math.max(width / maxWidth, height / maxHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0,
				jpegData.length, options);
		// A multiple of 360 needs no matrix, so createBitmap applies no transform.
		final Matrix m = rotation % 360 == 0 ? null : new Matrix();
		if (m != null) {
			m.setRotate(rotation);
		}
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		Utils.markTime("camera create thumbnail");
		return bitmap;
	}

	protected static String newImagePath() {
		// Produces App.albumPath, a separator, and a generated name ending in jpg.
		return new StringBuilder(String.valueOf(App.albumPath))
				.append(File.separator)
				.append(PictureFileHelper.generateFileName("jpg")).toString();
	}

	public final boolean isAutoFocus() {
		return autoFocus;
	}

	public void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
	}
}
