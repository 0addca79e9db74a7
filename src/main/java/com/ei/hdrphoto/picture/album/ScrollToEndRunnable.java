/*
 * Smooth-scrolls the activity's thumbnail strip horizontally to a large x offset so that it
 * reaches its end.
 */
package com.ei.hdrphoto.picture.album;

final class ScrollToEndRunnable implements Runnable {

	final AlbumMainActivity activity;

	ScrollToEndRunnable(AlbumMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.thumbnailScroll.smoothScrollTo(200000, 0);
	}
}
