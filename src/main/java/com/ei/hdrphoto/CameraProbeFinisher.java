/*
 * Posted when camera probing ends; it launches the next screen with backed set to true.
 */
package com.ei.hdrphoto;

/**
 * 相机探测结束
 */
final class CameraProbeFinisher implements Runnable {
	
	final CameraProbeThread probe;
	
	CameraProbeFinisher(CameraProbeThread probe) {
		this.probe = probe;
	}
	
	@Override
	public final void run() {
		probe.activity.launchNext(true);
	}
}
