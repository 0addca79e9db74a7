/*
 * Copies each known device orientation angle into the activity's orientation field.
 * ORIENTATION_UNKNOWN readings, reported when the device lies nearly flat, are dropped so the last
 * known angle stays.
 */
package com.ei.hdrphoto.picture.camera;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
	final CameraActivity activity;

	OrientationListener(CameraActivity activity, Context context) {
		super(context);

		this.activity = activity;
	}

	@Override
	public final void onOrientationChanged(int rotation) {
		if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}

		this.activity.orientation = rotation;
	}
}
