package com.ei.hdrphoto.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.db.PicturesTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 该服务负责创建图片缩略图
 */
public class UpdateThumbnailService extends Service {

	/**
	 * The worker runs while this is true: set while the service is alive (and by HomeActivity).
	 */
	public static volatile boolean running = false;

	private static final String tag = UpdateThumbnailService.class
			.getSimpleName();
	/**
	 * Static so that wakeWorker and ThumbnailObserver can reach the worker. Null between onDestroy
	 * and the next onCreate.
	 */
	static ThumbnailWorker thumbnailThread;

	private Handler handler;
	private ThumbnailObserver observer;

	Intent finishIntent;
	/**
	 * Ids whose thumbnails could not be made. The worker skips them for the life of this service,
	 * so it does not retry the same picture forever.
	 */
	List<Integer> failedIds = new ArrayList<Integer>();

	@Override
	public IBinder onBind(final Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.debug(tag, "启动创建缩略图的服务");
		running = true;
		thumbnailThread = new ThumbnailWorker(this);
		thumbnailThread.start();
		handler = new Handler();
		observer = new ThumbnailObserver(this, handler);
		getContentResolver().registerContentObserver(
				PicturesTable.CONTENT_URI, true, observer);
		// Broadcast once after each picture whose thumbnails were created.
		finishIntent = new Intent("com.ei.hdrphoto.service.Finsh_ThumbNail");
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		running = true;
		// Starts a new worker only when the old one is no longer live. BLOCKED, RUNNABLE and
		// WAITING all count as live, so repeated starts do not make a second worker.
		if (Thread.State.BLOCKED != thumbnailThread.getState()
				&& Thread.State.RUNNABLE != thumbnailThread.getState()
				&& Thread.State.WAITING != thumbnailThread.getState()) {
			thumbnailThread = new ThumbnailWorker(this);
			thumbnailThread.start();
		}
	}

	/**
	 * Does nothing when no worker exists. Notify must be called while holding the worker's
	 * monitor.
	 */
	public static void wakeWorker() {
		if (thumbnailThread != null) {
			synchronized (thumbnailThread) {
				thumbnailThread.changed = true;
				thumbnailThread.notify();
			}
		}
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		// The worker is woken after the flag is cleared, so it ends instead of waiting on.
		running = false;
		synchronized (thumbnailThread) {
			thumbnailThread.notify();
		}
		thumbnailThread = null;
		LogUtil.debug(tag, "结否创建缩略图的服务");
		this.stopSelf();
		super.onDestroy();
	}

}
