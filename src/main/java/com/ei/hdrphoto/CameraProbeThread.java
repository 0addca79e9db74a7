/*
 * Probes the camera on first launch. It opens the default camera and stores its flash modes and
 * zoom support in the camera_params preferences. When no picture sizes are saved yet, it also
 * stores the picture sizes whose height/width ratio equals some preview ratio, plus a default
 * current size. Exceptions are printed and swallowed. The finally block releases the camera and
 * posts CameraProbeFinisher to the splash handler, so startup continues even when probing fails.
 */
package com.ei.hdrphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.ei.engine.util.ImageUtil.ImageSize;
import com.ei.hdrphoto.picture.camera.SizeComparator;
import com.ei.hdrphoto.setting.SettingPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相机探测线程
 */
final class CameraProbeThread extends Thread {
	
	final SplashActivity activity;
	Camera camera;
	
	CameraProbeThread(SplashActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 1. 打开相机
	 * 2. 获得支持的闪光灯
	 * 3. 获得支持的照片大小，如果保存的尺寸为null，则默认使用最后一个尺寸作为当前拍照尺寸
	 * 4. 判断是否支持缩放
	 */
	@Override
	public final void run() {
		try {
			camera = Camera.open();
			
			// 相机不为空
			if (camera != null) {
				
				// 探测闪光灯的支持
				Camera.Parameters parameters = camera.getParameters();			
				List<String> flashModes = parameters.getSupportedFlashModes();
				
				if (flashModes != null && !flashModes.isEmpty()) {	
					SharedPreferences.Editor editor = App.instance.getSharedPreferences("camera_params", Context.MODE_PRIVATE).edit();
					// Joins the modes with '|', for example off, auto and on become off|auto|on.
					StringBuffer modesBuffer = new StringBuffer();
					
					for (int index = 0; index < flashModes.size(); index++) {
						modesBuffer.append(flashModes.get(index));
						if (index != flashModes.size() - 1) {
							modesBuffer.append("|");
						}
					}
					
					// 保存支持的闪光灯列表
					editor.putString("support_flash_mode", modesBuffer.toString());
					editor.commit();
				}
				
				// 比较SettingPrefs保存已获得的照片大小，如果有则不采取保存新得到的值
				List<ImageSize> sizes = SettingPrefs.getSupportedPictureSizes();
								
				// 探测预览尺寸
				List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				
				// 获得尺寸的高宽比列表
				List<Float> ratios = new ArrayList<Float>();
				if (previewSizes != null && !previewSizes.isEmpty()) {	
					for (int index = 0; index < previewSizes.size(); index++) {
						Camera.Size size = previewSizes.get(index);
						
						// The ratio is height over width, so a 640x480 size gives 0.75. contains
						// compares floats exactly, so picture sizes must match a preview ratio
						// exactly.
						float ratio = size.height * 1.0F / size.width;
						if (!ratios.contains(ratio)) {
							ratios.add(ratio);
						}
					}
				}
				
				if (sizes == null || sizes.isEmpty()) {
					previewSizes = camera.getParameters().getSupportedPictureSizes();
					if (previewSizes != null && !previewSizes.isEmpty()) {
						// 清除不支持的尺寸
						for (int index = previewSizes.size() - 1; index >= 0; index--) {
							Camera.Size size = previewSizes.get(index);
							
							float ratio = size.height * 1.0F / size.width;
							if (!ratios.contains(ratio)) {
								previewSizes.remove(index);
							}
						}
						
						// 没有匹配预览高宽比的尺寸时，使用全部照片尺寸
						if (previewSizes.isEmpty()) {
							// Falls back to every picture size by querying again, since the
							// filtered list is now empty.
							previewSizes = camera.getParameters().getSupportedPictureSizes();
						}
						
						// 对所有照片大小进行排序以保存
						Collections.sort(previewSizes, new SizeComparator());
						SettingPrefs.saveSupportedPictureSizes(previewSizes);
						
						// 采用支持列表中的最后一个尺寸
						Camera.Size size = previewSizes.get(previewSizes.size() - 1);
						SettingPrefs.saveCurrentPictureSize(new ImageSize(size.width, size.height));
					}
				}
				
				boolean zoomable = parameters.isZoomSupported();
				
				SharedPreferences.Editor editor = App.instance.getSharedPreferences("camera_params", Context.MODE_PRIVATE).edit();
				editor.putBoolean("zoom_support", zoomable);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			
			activity.handler.post(new CameraProbeFinisher(this));
		}
	}
}
