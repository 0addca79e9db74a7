/*
 * Main menu screen. It picks a layout by language, routes every menu button to this listener,
 * starts the update check and cycles through five background images across creations. onClick
 * opens the chosen feature and, for all buttons except the album one, records an analytics event.
 * onResume and onDestroy start and stop the thumbnail update service through its static running
 * flag. Finishing this screen also finishes the recorded SplashActivity instance, if there is one.
 */
package com.ei.hdrphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.ei.hdrphoto.cache.AppConfig;
import com.ei.hdrphoto.cache.Language;
import com.ei.hdrphoto.collage.CollageActivity;
import com.ei.hdrphoto.picture.album.AlbumCollectionActivity;
import com.ei.hdrphoto.picture.album.AlbumMainActivity;
import com.ei.hdrphoto.picture.camera.CameraActivity;
import com.ei.hdrphoto.recommend.RecommendAppsActivity;
import com.ei.hdrphoto.service.UpdateThumbnailService;
import com.ei.hdrphoto.setting.SettingActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

public class HomeActivity extends Activity implements OnClickListener {

	private View cameraButton;
	private View hdrCameraButton;
	private View collageButton;
	private View processButton;
	private View settingButton;
	private View hotAppsButton;
	private View albumButton;
	private View backgroundView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Language.CN == AppConfig.LANGUAGE) {
			setContentView(R.layout.activity_home);
		} else {
			setContentView(R.layout.activity_home_en);
		}
		// camera function
		cameraButton = findViewById(R.id.home_camera_btn);
		cameraButton.setOnClickListener(this);
		hdrCameraButton = findViewById(R.id.home_hdr_camera_btn);
		hdrCameraButton.setOnClickListener(this);
		collageButton = findViewById(R.id.home_collage_btn);
		collageButton.setOnClickListener(this);
		processButton = findViewById(R.id.home_process_btn);
		processButton.setOnClickListener(this);
		settingButton = findViewById(R.id.home_set_btn);
		settingButton.setOnClickListener(this);
		hotAppsButton = findViewById(R.id.home_hot_app_btn);
		hotAppsButton.setOnClickListener(this);
		albumButton = findViewById(R.id.home_album_btn);
		albumButton.setOnClickListener(this);
		backgroundView = findViewById(R.id.home_background_layout);

		// This is counted each time the activity is created, not once per install.
		MobclickAgent.onEvent(this, "launch_app_count");

		// The update check runs on any network and the library's own dialog is turned off, which
		// leaves the result to UpdateListener.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UpdateListener(this));
		UmengUpdateAgent.update(this);
		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(App.instance);
		// The stored index picks home_back_1 to home_back_5; the default and any value over 5
		// restart at 1.
		int backGrunds = pref.getInt("back_ground", 1);
		if(backGrunds > 5) backGrunds = 1;
		int resId = getResources().getIdentifier("home_back_" + backGrunds, "drawable", getPackageName());
		backgroundView.setBackgroundResource(resId);
		
		// save next back ground index
		backGrunds ++;
		if(backGrunds > 5) backGrunds =1;
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(App.instance).edit();
		edit.putInt("back_ground", backGrunds);
		edit.commit();
	}

	@Override
	protected void onResume() {
		// onResume runs on every return to this screen, so the flag is set back to true and the
		// service is started again each time.
		UpdateThumbnailService.running = true;
		startService(new Intent(this, UpdateThumbnailService.class));

		super.onResume();

		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
	}

	@Override
	protected void onDestroy() {
		// 停止缩略图更新服务并唤醒其工作线程
		UpdateThumbnailService.running = false;
		// The flag is cleared before the worker is woken, so the worker finds running false once
		// it wakes.
		UpdateThumbnailService.wakeWorker();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// An empty stat means no event is sent; the album button sets none, so opening the album
		// is never counted.
		String stat = "";

		if (cameraButton == v) {
			Intent intent = new Intent(this, CameraActivity.class);
			// Both camera buttons open the same CameraActivity: this one with mode 0, the HDR
			// button with mode 1.
			intent.putExtra("mode", 0);
			startActivity(intent);
			stat = "function_camera";
		} else if (v == hdrCameraButton) {
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
			stat = "function_hdrcamera";
		} else if (v == collageButton) {
			startActivity(new Intent(this, CollageActivity.class));
			stat = "function_collage";
		} else if (v == processButton) {
			Intent intent = new Intent(this, AlbumMainActivity.class);
			intent.putExtra("action", 1);
			// CLEAR_TOP brings back an existing album screen in the task by clearing the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			stat = "function_process";
		} else if (v == settingButton) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			stat = "function_setting";
		} else if (v == hotAppsButton) {
			startActivity(new Intent(this, RecommendAppsActivity.class));
			stat = "function_hot";
		} else if (v == albumButton) {
			startActivity(new Intent(this, AlbumCollectionActivity.class));
		}

		if (!"".equals(stat)) {
			MobclickAgent.onEvent(this, stat);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// SplashActivity exposes its live instance in a static field, so finishing it here closes
		// both screens together.
		if (SplashActivity.current != null) {
			SplashActivity.current.finish();
		}
		super.finish();
	}

}
