package com.ei.hdrphoto.service;

import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;

/**
 * Background loop that makes thumbnails for one picture at a time. It waits when no picture is
 * left, and ends once UpdateThumbnailService.running is false.
 */
final class ThumbnailWorker extends Thread {
	final UpdateThumbnailService service;
	/** Set with notify under this thread's monitor, so a change before wait() is not lost. */
	boolean changed;

	ThumbnailWorker(UpdateThumbnailService s) {
		service = s;
	}

	@Override
	public final void run() {
		while (UpdateThumbnailService.running) {
			try {
				CollectionPicture picture = PictureQuery
						.findFirstMissingThumbnail(service,
								service.failedIds);
				if (picture != null) {
					if (ThumbnailGenerator.generateThumbnails(
							service, picture) != null) {
						service.sendBroadcast(service.finishIntent);
					} else {
						service.failedIds.add(picture.get_id());
					}
					// Goes straight to the next picture without waiting until none is left.
					continue;
				}
				// 没有待处理的图片时等待唤醒
				try {
					// Waits for a notify from wakeWorker or ThumbnailObserver after a database
					// change, unless one came since the query.
					synchronized (this) {
						if (UpdateThumbnailService.running && !changed) {
							wait();
						}
						changed = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
