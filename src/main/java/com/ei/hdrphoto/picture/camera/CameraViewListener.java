/*
 * Callback contract for seek progress, focus-mode changes and flash or torch changes.
 */
package com.ei.hdrphoto.picture.camera;

public interface CameraViewListener {

	void onSeek(int progress);

	void onFocusChanged(boolean isAutoFocus);
	
	void onFlashChanged(boolean isTorch);

}
