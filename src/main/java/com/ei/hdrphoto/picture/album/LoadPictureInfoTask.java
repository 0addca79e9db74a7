/*
 * Turns one or two image paths into PictureInfo objects whose thumbnails fit the screen, then
 * hands them on. Two paths go to HDRPreviewActivity as its left and right pictures; one path goes
 * to MainActivity through App.pictureInfo. Image work uses native image handles from Utils, and
 * each handle is released after its Bitmap is made. Dialog 5 covers the background work, and a
 * null result shows a cannot-import toast.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.camera.HDRPreviewActivity;
import com.ei.hdrphoto.picture.entity.PictureInfo;

final class LoadPictureInfoTask extends AsyncTask<Void, Void, PictureInfo[]> {

	final AlbumMainActivity activity;

	private String[] paths;

	private boolean autoSave;

	public LoadPictureInfoTask(AlbumMainActivity activity, boolean autoSave,
			String... paths) {
		this.activity = activity;
		this.paths = paths;
		this.autoSave = autoSave;
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(5, null);
		super.onPreExecute();
	}

	@Override
	protected PictureInfo[] doInBackground(Void... params) {
		// No paths gives a null result, which onPostExecute reports with a toast.
		if (paths == null || paths.length <= 0) {
			return null;
		}

		final PictureInfo[] infos = new PictureInfo[paths.length];

		int pos = 0;
		// With more than one path only the first two are loaded; any further array slots stay
		// null.
		if (paths.length > 1) {
			// left picture
			infos[pos] = loadPictureInfo(paths[pos]);
			pos++;
			// right picture
			infos[pos] = loadPictureInfo(paths[pos]);
			return infos;// hdr
		}
		// single picture: keeps its size unless larger than the screen
		final String path = paths[0];
		final int orientation = ImageUtil.readImageDegree(path);

		Utils.markTime("create thumbnail");

		PictureInfo info = null;
		// A handle of 0 means the image couldn't be opened; info then stays null and the array
		// holds null.
		final int srcImage = Utils.createIplImageByPath(path);
		if (srcImage != 0) {
			int width = Utils.getIplImageWidth(srcImage);
			int height = Utils.getIplImageHeight(srcImage);

			Bitmap result;
			int rotateImage;
			// The image fits within the screen width and content height, so its size is kept and
			// only rotation is applied.
			if (width <= App.screenWidth && height <= App.contentHeight) {
				// orientation % 360 treats both 0 and 360 degrees as no rotation.
				if (orientation % 360 != 0) {
					rotateImage = Utils.rotateImage(srcImage, orientation);
					// rotateImage may return the same handle, so the source is freed only when a
					// new one came back; the release at the end then frees the rotated handle
					// exactly once.
					if (rotateImage != srcImage) {
						Utils.releaseIplImage(srcImage);
					}
				} else {
					rotateImage = srcImage;
				}
				result = Utils.getBitmapFromIplImage(rotateImage);
			} else {
				// resize to the screen before rotating
				int resizedImage = Utils.resizeIplImage(srcImage,
						width > height ? App.contentHeight : App.screenWidth,
						width <= height ? App.contentHeight : App.screenWidth,
						-1);
				// The target swaps for wide images: with a screen width of 720 and content height
				// of 1200, a 4000x3000 image is resized with 1200 and 720 and a 3000x4000 one with
				// 720 and 1200.
				int rotateResized;
				if (orientation % 360 != 0) {
					rotateResized = Utils.rotateImage(resizedImage, orientation);
					if (rotateResized != resizedImage) {
						Utils.releaseIplImage(resizedImage);
					}
				} else {
					rotateResized = resizedImage;
				}
				result = Utils.getBitmapFromIplImage(rotateResized);
				// The resized handle is freed here and srcImage is left for the shared release
				// below, so each handle is released once.
				Utils.releaseIplImage(rotateResized);
				rotateImage = srcImage;
			}
			Utils.releaseIplImage(rotateImage);

			Utils.markTime("create thumbnail");

			info = new PictureInfo();
			info.setOrientation(orientation);
			info.setPath(path);
			info.setThumbnail(result);
			info.setFromAlbum(true);
			info.setAutoSave(autoSave);
			info.setHeight(height);
			info.setWidth(width);
		}
		infos[0] = info;
		return infos;
	}

	/**
	 * Loads each side of an HDR pair, scaled by the smaller screen ratio so it fits both
	 * dimensions. For example, 4000x3000 on 720 by 1200 gives min(0.18, 0.4) = 0.18. Unlike the
	 * single-picture path, this also enlarges small images: 360x600 gives a scale of 2.
	 */
	static PictureInfo loadPictureInfo(String path) {
		int orientation = ImageUtil.readImageDegree(path);

		Utils.markTime("create thumbnail");

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds, only the dimensions are read and no pixels are decoded;
		// outWidth and outHeight are -1 if the file can't be decoded.
		BitmapFactory.decodeFile(path, opts);

		int width, height;
		width = opts.outWidth;
		height = opts.outHeight;

		float scaleX = (float) App.screenWidth / (float) width;
		float scaleY = (float) App.contentHeight / (float) height;

		float scale = Math.min(scaleX, scaleY);

		int srcImage = Utils.createIplImageByPath(path);

		int scaledImage = Utils.scaleIplImage(srcImage, scale, scale);
		if (scaledImage != srcImage) {
			Utils.releaseIplImage(srcImage);
		}

		// Unlike the single-picture path, rotateImage is called even for 0 degrees; the handle
		// comparison decides what gets freed.
		int rotateImage = Utils.rotateImage(scaledImage, orientation);
		if (rotateImage != scaledImage) {
			Utils.releaseIplImage(scaledImage);
		}

		Bitmap result = Utils.getBitmapFromIplImage(rotateImage);
		LogUtil.debug("bm width = " + result.getWidth() + ";bm height = "
				+ result.getHeight());

		Utils.releaseIplImage(rotateImage);

		Utils.markTime("create thumbnail");

		final PictureInfo info = new PictureInfo();
		info.setPath(path);
		info.setOrientation(orientation);
		info.setThumbnail(result);
		// These pictures are never auto-saved, whatever the task's autoSave flag; width and height
		// are the file's, not the thumbnail's.
		info.setAutoSave(false);

		info.setWidth(width);
		info.setHeight(height);

		info.setFromAlbum(true);

		return info;
	}

	@Override
	protected void onPostExecute(PictureInfo[] result) {
		super.onPostExecute(result);
		activity.dismissDialog(5);
		if (result != null) {
			Intent intent;
			// Two results are passed as an HDR pair through static fields rather than intent
			// extras.
			if (result.length > 1) {
				HDRPreviewActivity.leftPicture = result[0];
				HDRPreviewActivity.rightPicture = result[1];
				intent = new Intent(activity, HDRPreviewActivity.class);
				activity.startActivity(intent);
				activity.finish();
			} else {
				App.pictureInfo = result[0];
				intent = new Intent(activity, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity in the back stack and closes the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
		} else {
			Toast.makeText(activity, R.string.cant_import_image,
					Toast.LENGTH_SHORT).show();
		}
	}
}
