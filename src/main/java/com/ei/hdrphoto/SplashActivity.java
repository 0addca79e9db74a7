/*
 * Startup screen. It starts the thumbnail service, then shows an exit-only dialog if the SD card
 * is missing. Otherwise it probes the camera when no picture sizes are saved, or launches the next
 * screen at once, and in both cases scans the album folder in the background. launchNext picks the
 * guide, camera or home screen. scanPictureFolder imports album images into the picture store only
 * when the store is empty.
 */
package com.ei.hdrphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ei.engine.util.ImageUtil.ImageSize;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.cache.AppConfig;
import com.ei.hdrphoto.cache.ExifGpsReader;
import com.ei.hdrphoto.cache.Language;
import com.ei.hdrphoto.picture.album.PictureFileHelper;
import com.ei.hdrphoto.picture.camera.CameraActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.service.UpdateThumbnailService;
import com.ei.hdrphoto.setting.SettingPrefs;

import java.io.File;
import java.util.List;

/**
 * 闪屏界面
 */
public class SplashActivity extends Activity {

	/**
	 * Created on the main thread; the probe thread posts its finisher here, so launchNext runs on
	 * the UI thread.
	 */
	Handler handler = new Handler();
	public static SplashActivity current;
	
	/**
	 * Created with the activity but started only on first launch; a Thread can be started only
	 * once.
	 */
	Thread probeThread = new CameraProbeThread(this);



	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		 startService(new Intent(SplashActivity.this, UpdateThumbnailService.class));

		// 判断是否首次启动
		List<ImageSize> sizes = SettingPrefs.getSupportedPictureSizes();
		boolean isFirstTimeLaunch = sizes == null || sizes.isEmpty();

		setContentView(R.layout.act_splash);

		if (!Utils.isSDCardAvailible()) {
			this.showDialog(1);
		} else {
			if (isFirstTimeLaunch) {
				// 首次启动时，需要探测相机支持的参数
				probeThread.start();
			} else {
				launchNext(false);
			}

			// 后台扫描"我的相册"的文件夹
			new PictureScanTask(this, this.getApplicationContext()).execute();
		}
	}

	/**
	 * 准备启动下一个界面
	 * @param backed 是否已从其它Activity回到该Activity
	 */
	void launchNext(boolean backed) {
		Intent it;
		
		// 判断是否已显示过引导页
		String key = "show_guide_1";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
		// The default for an unset key depends on language: English counts as already shown, so
		// English users skip the guide.
		boolean showedGuide = prefs.getBoolean(key, AppConfig.LANGUAGE == Language.EN ? true : false);
		
		if (!showedGuide) {
			it = new Intent(this, GuideActivity.class);
			
			// 保存记录
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.instance).edit();
			editor.putBoolean(key, true);
			editor.commit();
		} else {
			if (SettingPrefs.isLaunchHome()) {
				it = new Intent(this, CameraActivity.class);
				it.putExtra("mode", 0);
			} else {
				it = new Intent(this, HomeActivity.class);
			}
	
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		this.startActivity(it);
		// From the probe (backed true) the splash is not finished; it is kept in the static
		// current field instead.
		if (!backed) {
			this.finish();
		} else {
			current = this;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_noSdcard);
			builder.setPositiveButton(R.string.lbl_exit,
					new ExitOnClickListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Synchronized on this activity, so two scans on the same instance run one after the other.
	 */
	synchronized void scanPictureFolder(Context context) {
		if (!Utils.isSDCardAvailible()) {
			return;
		}
		
		int count = PictureQuery.count(context);
		// Any stored picture stops the scan, so it only fills an empty store.
		if (count > 0) {
			return;
		}
		
		File dir = new File(App.albumPath);
		if (!dir.exists()) {
			return;
		}

		File files[] = dir.listFiles();
		if (files == null || files.length <= 0) {
			return;
		}

		for (int index = 0; index < files.length; index++) {
			File file = files[index];
			if (!file.isFile()) {
				continue;
			}

			String filepath = file.getPath();

			// 如果已经存在则跳过该项
			CollectionPicture p = PictureQuery.findByPath(context, filepath);
			if (p != null) {
				continue;
			}
			
			// 扫描"我的相册"目录文件夹
			if (PictureFileHelper.isImageFile(filepath)) {
				long addTimestamp = file.lastModified();
				// lastModified returns 0 when it cannot read the time, so the current time is used
				// instead.
				if (addTimestamp <= 0) {
					addTimestamp = System.currentTimeMillis();
				}

				CollectionPicture picture = new CollectionPicture();
				picture.setPath(filepath);
				picture.setAddTimestamp(addTimestamp);

				// 读取照片Exif信息，如果文件包含坐标信息则以照片的坐标为准
				String device = "";
				double latitude = 0.0d;
				double longitude = 0.0d;

				// If reading Exif throws, the picture is still inserted with an empty device and
				// 0,0 coordinates. getAttribute gives null when the model tag is absent.
				try {
					ExifInterface exifInterface = new ExifInterface(filepath);
					
					double latlng[] = new double[2];
					ExifGpsReader.readGpsCoordinates(exifInterface, latlng);
					
					latitude = latlng[0];
					longitude = latlng[1];
					device = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
				} catch (Exception e) {
					e.printStackTrace();
				}

				picture.setDevice(device);				
				picture.setLatitude(latitude);
				picture.setLogitude(longitude);
				PictureQuery.insert(context, picture);
			}
		}
	}
}
