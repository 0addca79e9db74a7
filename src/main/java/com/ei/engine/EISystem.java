/*
 * Application subclass that, on creation, initializes native code, caches display, clipboard,
 * network and package data in public static fields, creates working directories on external
 * storage, and sets up native HDR state. Other code reads these statics after onCreate, so they
 * are null or zero before it runs. exitSystem is the shutdown path: it notifies registered
 * listeners, frees native HDR state and ends the process.
 */
package com.ei.engine;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.ClipboardManager;

import com.ei.engine.image.HdrMerge;
import com.ei.engine.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class EISystem extends Application {
	public static EISystem instance;
	public static Handler handler;
	public static String rootDirStr;
	public static String tempDirStr;
	public static int density;
	public static int screenWidth;
	public static int screenHeight;
	public static ClipboardManager clip;
	public static NetworkInfo networkInfo;
	public static String versionName;
	public static PackageInfo packageInfo;
	public static int MAX_SHARE_PICTURE_WIDTH = 1024;
	public static int MAX_SHARE_PICTURE_HEIGHT = 1024;
	
	protected String projectName;
	
	/**
	 * Static, so listeners stay registered until removed; insertion order is the notification
	 * order.
	 */
	private static ArrayList<OnSystemExitListener> onSystemExitListenerList = new ArrayList<OnSystemExitListener>();
	
	private boolean initCompleted;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		handler = new Handler();
		
		// 引用JniCallback类，供native回调使用
		JniCallback.class.getClass();
		// instance is assigned before nativeInit, so JniCallback.readAssets, which reaches assets
		// through it, already works at this point.
		nativeInit();
		initData();
		initFiles();
		
		// HdrMerge native state is set up unless projectName equals "bbt"; a null projectName
		// passes this test because the literal is the receiver of equals.
		if (!"bbt".equals(projectName)) {
			HdrMerge.init();
		}
	}
	
	private void initData() {
		density = getResources().getDisplayMetrics().densityDpi;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read once at startup and not refreshed; null when no network is active.
		networkInfo = connMgr.getActiveNetworkInfo();
		
		PackageManager pm = getPackageManager();
		try {
			// If the lookup fails, packageInfo and versionName stay null and startup continues.
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void initFiles() {
		// The temp directory is nested inside the root, so the root is created first.
		rootDirStr = Utils.getSDPath() + "/ei_engine";
		tempDirStr = rootDirStr + "/temp";
		Utils.createDirIfNotExists(rootDirStr);
		Utils.createDirIfNotExists(tempDirStr);
		Utils.makeNomedia(new File(rootDirStr));
	}

	public static void addSystemExitListener(OnSystemExitListener listener) {
		if (!onSystemExitListenerList.contains(listener)) {
			onSystemExitListenerList.add(listener);
		}
	}
	
	public static void removeSystemExitListener(OnSystemExitListener listener) {
		if (listener != null) {
			onSystemExitListenerList.remove(listener);
		}
	}

	/**
	 * Listeners run in registration order and must not add or remove listeners during the loop,
	 * since that changes the list being iterated; System.exit does not return.
	 */
	public static void exitSystem() {
		for (OnSystemExitListener s : onSystemExitListenerList) {
			s.onSystemExit();
		}
		HdrMerge.free();
		System.exit(0);
	}
	
	public native void nativeInit();
	
	public interface SystemInitListener {
		public void onCompleted();
		
		public void onProgressUpdate(int progress, int total);
	}
	
	public interface OnSystemExitListener {
		public void onSystemExit();
	}
}
