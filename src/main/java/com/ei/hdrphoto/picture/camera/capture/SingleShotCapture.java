/*
 * Takes one photo per tap: takePicture either shoots directly or starts autofocus, whose callback
 * shoots. onPictureTaken saves the JPEG, builds a rotated thumbnail, restarts preview and hands
 * the results to the activity. ready blocks further taps from the tap until the picture is saved.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;

import com.ei.engine.util.ImageUtil;
import com.ei.hdrphoto.picture.camera.CameraActivity;

/**
 * 拍摄单张照片，包括拍摄，自动聚焦拍摄等控制 <br>
 */
public final class SingleShotCapture extends CameraCapture implements Camera.AutoFocusCallback, Camera.PictureCallback {
	protected Camera.ShutterCallback shutterCallback = new SingleShotShutterCallback(this);

	public SingleShotCapture(CameraActivity activity, boolean autoFocus) {
		super(activity, autoFocus);
	}

	/*拍照*/
	@Override
	public synchronized void takePicture(Camera camera, int orientation, Location location) {
		try {
			if (!ready || camera == null) {
				return;
			} else {
				this.rotation = orientation;
				this.location = location;
				ready = false;
				cropped = false;
				// With autofocus on, onAutoFocus fires the shot; it then passes !success to
				// setAutoFocus, so autofocus stays on only after a failed focus.
				if (isAutoFocus()) {
					camera.autoFocus(this);
				} else {
					camera.takePicture(shutterCallback, null, this);
				}
			}
		} catch (Exception e) {
			// Resets ready so that a failed start does not block later taps.
			ready = true;
			e.printStackTrace();
		}
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	/**
	 * 当拍摄完了照片，会回调这里的这个函数
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		String path = newImagePath();
		Location loc = location;
		int rot = rotation;
		//保存照片，同时将照片的方向信息加入到exif里
		saveJpeg(data, path, true, loc);
		cropped = true;
		//读取方向角度信息。
        int degree = ImageUtil.readImageDegree(path);
        //生成缩略图，并且处理图片的方向。
		Bitmap bitmap = createThumbnail(data, thumbWidth, thumbheight, degree);

		if (activity != null) {
			activity.onPictureSaved();
		}
		//再启动预览
		camera.startPreview();
		//更新界面上的图片。
		if (activity != null) {
			activity.onSingleShotTaken();
			activity.showThumbnail(bitmap);
		}
		// Taps are re-enabled only after saving, the thumbnail and the screen updates are
		// finished.
		ready = true;//恢复可再继续拍摄的状态。
	}

	@Override
	public void setAutoFocus(boolean autoFocus) {
		super.setAutoFocus(autoFocus);
		if (activity != null) {
			activity.updateAutoFocus(autoFocus);
		}
	}


	/**
	 * 自动聚焦后，会回调这里的函数，这里直接启动拍摄动作。
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Take the picture
		camera.takePicture(shutterCallback, null, this);
		// Keep auto focus only if focusing failed
		setAutoFocus(!success);
	}

	@Override
	public void reset() {
		ready = true;
	}

}
