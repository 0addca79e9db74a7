/*
 * Forwards each location fix to CameraActivity.updateLocation and only logs provider enable and
 * disable events. Status changes are ignored. It behaves the same as PrimaryLocationListener.
 */
package com.ei.hdrphoto.picture.camera;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.ei.engine.util.LogUtil;

final class SecondaryLocationListener implements LocationListener {
	final CameraActivity activity;

	SecondaryLocationListener(CameraActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onLocationChanged(Location location) {
		CameraActivity.updateLocation(activity, location);
	}

	@Override
	public final void onProviderDisabled(String provider) {
		LogUtil.info("Provider now is disabled...");
	}

	@Override
	public final void onProviderEnabled(String provider) {
		LogUtil.info("Provider now is enabled...");
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
