package com.ei.hdrphoto.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Wakes the idle worker whenever the pictures table, or any path under it, changes.
 */
final class ThumbnailObserver extends ContentObserver {
	final UpdateThumbnailService service;

	public ThumbnailObserver(UpdateThumbnailService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		// Only a worker in WAITING is notified. A busy worker finds new rows by itself on its next
		// query.
		if (UpdateThumbnailService.thumbnailThread != null && UpdateThumbnailService.thumbnailThread.getState() == Thread.State.WAITING) {
			synchronized (UpdateThumbnailService.thumbnailThread) {
				UpdateThumbnailService.thumbnailThread.notify();
			}
		}
	}
}
