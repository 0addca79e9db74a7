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
		// A busy worker sees the flag after its query, so the change is not missed.
		if (UpdateThumbnailService.thumbnailThread != null) {
			synchronized (UpdateThumbnailService.thumbnailThread) {
				UpdateThumbnailService.thumbnailThread.changed = true;
				UpdateThumbnailService.thumbnailThread.notify();
			}
		}
	}
}
