/*
 * Handler that, for message code 8, shows the flash view's toggle button and hides its options
 * panel; any other code does nothing.
 */
package com.ei.hdrphoto.picture.camera;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class FlashViewHandler extends Handler {

	final CameraFlashView view;
	
	FlashViewHandler(CameraFlashView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
			case 8: {
				view.toggleButton.setVisibility(View.VISIBLE);
				view.optionsPanel.setVisibility(View.GONE);
			}
		}
	}
}
