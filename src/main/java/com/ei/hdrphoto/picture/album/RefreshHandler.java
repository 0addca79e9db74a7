/*
 * Calls AlbumFragment.loadPictures on the given looper's thread when a message with what 1
 * arrives.
 */
package com.ei.hdrphoto.picture.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class RefreshHandler extends Handler {

	final AlbumFragment owner;

	public RefreshHandler(AlbumFragment owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Drops other queued refresh messages, so a burst of requests leads to one load.
			removeMessages(1);
			owner.loadPictures();
			break;
		}
	}

}
