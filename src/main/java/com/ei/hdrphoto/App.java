/*
 * Application subclass that loads the native libraries once per process. In onCreate it prepares
 * the album folder and the hidden thumbnail folder inside it, records the network type on the
 * ApiClient singleton, schedules the notification pull alarm and fills the static layout and
 * channel fields. Other code reads these public statics, so they hold useful values only after
 * onCreate has run. Static helpers rotate and flip native image handles, map frame indices and
 * drawable names to resources, and persist a URI list in the private preferences file that
 * onCreate opens.
 */
package com.ei.hdrphoto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.ei.engine.EISystem;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Scale;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.cache.AppConfig;
import com.ei.hdrphoto.cache.Language;
import com.ei.hdrphoto.crop.FrameMenu;
import com.ei.hdrphoto.network.ApiClient;
import com.ei.hdrphoto.network.ApnUtil;
import com.ei.hdrphoto.picture.album.PictureFileHelper;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.hdrphoto.receiver.NotifyPushReceiver;
import com.ei.hdrphoto.setting.SettingPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class App extends EISystem {

	static {
		// Loading happens in a static block, so the native code is in place before any instance of
		// this class exists.
		System.loadLibrary("eibitmap");
		System.loadLibrary("opencv_android");
		System.loadLibrary("hdrmerge");
		System.loadLibrary("merge");
		System.loadLibrary("fx");
		System.loadLibrary("onetap");
		System.loadLibrary("eiengine");
	}

	private static final String TAG = App.class.getSimpleName();

	public static String channel;			//渠道号
	public static float scaleFactor;		//缩放因子
	public static int contentHeight;		//可视区域高
	public static int displayWidth;			//屏幕宽
	public static String albumPath;			//相册根目录路径
	public static String thumbnailPath;		//缩略图保存路径
	public static TelephonyManager telephonyManager;//电话管理器

	public static PictureInfo pictureInfo;

	public static SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();

		// saveUriList and loadUriList use this static field, so calling them before onCreate would
		// hit a null prefs.
		App.prefs = App.this.getSharedPreferences("haozhaopian",
				Context.MODE_PRIVATE);

		File albumDirectory = new File(Utils.getSDPath(), getAlbumFolderName());

		if (!albumDirectory.exists()) {
			albumDirectory.mkdir();
		}

		Utils.makeNomedia(albumDirectory);

		PictureFileHelper.scanFile(Uri.fromFile(albumDirectory).toString());

		App.albumPath = albumDirectory.getAbsolutePath();

		// Thumbnails go in a hidden folder inside the album folder, so thumbnailPath always lies
		// under albumPath.
		File thumbnailDirectory = new File(albumDirectory, ".thumbnail");
		if (!thumbnailDirectory.exists()) {
			thumbnailDirectory.mkdirs();
		}

		Utils.makeNomedia(thumbnailDirectory);

		App.thumbnailPath = thumbnailDirectory.getAbsolutePath();

		ConnectivityManager connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo currentNetwork = connMan.getActiveNetworkInfo();

		ApiClient apiClient = ApiClient.getInstance();

		// Type 1 is the framework's Wi-Fi type and 0 its mobile type. Only a mobile connection
		// looks up an APN type, and any other type leaves the ApiClient settings as they were.
		if (null == currentNetwork) {
			apiClient.setApnType("");
			apiClient.setWifi(false);
		} else if (1 == currentNetwork.getType()) {
			apiClient.setApnType("");
			apiClient.setWifi(true);
		} else if (currentNetwork.getType() == 0) {
			String apn = ApnUtil.getApnType(getApplicationContext());// apn类型
			apiClient.setApnType(apn);
			apiClient.setWifi(false);// 网络类型
		}

		final AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		// Request code 201 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each launch.
		// cancel therefore drops any earlier alarm, and set schedules a single one at the next
		// pull time from SettingPrefs.
		PendingIntent notifyIntent = PendingIntent.getBroadcast(this,
				201,
				new Intent(this, NotifyPushReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(notifyIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				SettingPrefs.getNextPullNotificationTime(), notifyIntent);

		// The scale factor is the decoded width of the top background divided by 100, so a 150 px
		// decode gives 1.5.
		App.scaleFactor = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_background).getWidth() / 100f;

		Scale.init(scaleFactor);

		// With scaleFactor 1.5 and an inherited screenHeight of 1280, this is 1280 - 384 = 896.
		App.contentHeight = App.screenHeight - (int) (256f * scaleFactor);
		App.displayWidth = App.screenWidth;

		try {
			// If the package name is not found, the stack trace is printed and channel stays null.
			App.channel = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		App.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	}

	public static final String getAlbumFolderName() {
		return Language.CN == AppConfig.LANGUAGE ? "Haozhaopian" : "Fotor";
	}

	public static int scaleDimension(int dimension) {
		// The product is truncated toward zero: at factor 1.5, 10 gives 15 and 3 gives 4.
		return (int) (dimension * App.scaleFactor);
	}

	/**
	 * 按rotateAndFlip得到的角度翻转并旋转图像，释放中间图像。
	 * 
	 * @return 处理后的图像
	 */
	public static int applyRotationAndFlip(List<Integer> rotate, int image) {

		// This method owns the input handle: each new flipped or rotated image replaces the
		// previous one, which is released, so callers may use only the returned handle. For
		// example, -90 flips and frees the input, then rotates the copy by 90 and frees the copy;
		// 0 returns the input as is.
		int flipImage, rotateImage, rotAngle = Utils.rotateAndFlip(rotate);

		LogUtil.debug(TAG, "rotateImage angle:" + rotAngle);

		// 1. 角度为负时翻转图像
		if (rotAngle < 0) {
			flipImage = Utils.flipImage(image, true, false);
			Utils.releaseIplImage(image);
		} else {
			flipImage = image;
		}

		// 2. 角度不为0时按角度绝对值旋转图像
		if (rotAngle != 0) {
			rotateImage = Utils.rotateImage(flipImage, Math.abs(rotAngle));
			Utils.releaseIplImage(flipImage);
		} else {
			rotateImage = flipImage;
		}

		return rotateImage;
	}

	public static String getResourceName(int source) {
		// Index 0 means no frame and yields null; any other index reads FrameMenu.frameParams
		// directly.
		if (source == 0) {
			return null;
		}
		return FrameMenu.frameParams[source];
	}

	public static int getDrawableId(String resName) {
		// The lookup by name happens at runtime through App.instance and returns 0 when no
		// drawable has that name.
		return App.instance.getResources().getIdentifier(resName, "drawable",
				App.instance.getPackageName());
	}

	public static void saveUriList(ArrayList<Uri> lstUri) {
		int size = lstUri.size();
		SharedPreferences.Editor editor = prefs.edit();
		// The list is stored as list_size plus item_0 to item_(n-1). A shorter list leaves older
		// item keys behind, but loadUriList reads only list_size of them.
		editor.putInt("list_size", size);
		for (int i = 0; i < lstUri.size(); i++) {
			editor.putString("item_" + i, lstUri.get(i).toString());
		}
		editor.commit();
	}

	public static ArrayList<Uri> loadUriList() {
		ArrayList<Uri> lstUri = new ArrayList<Uri>();
		// With nothing saved, size is 0 and the list is empty; a missing item key is parsed from
		// an empty string.
		int size = prefs.getInt("list_size", 0);
		for (int i = 0; i < size; i++) {
			lstUri.add(Uri.parse(prefs.getString("item_" + i, "")));
		}
		return lstUri;
	}

}
