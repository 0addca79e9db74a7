/*
 * Builds a medium and a small JPEG thumbnail for every non-null source path of a CollectionPicture
 * through the native image handles of Utils. The medium copy is shrunk to fit the screen and
 * turned by the picture's stored rotation. The small copy is a centred square cut from it, scaled
 * to a quarter of the screen width. The paths are stored on the picture, and it is saved through
 * PictureQuery.update only when hasThumbnails finds every file. Each handle is released once the
 * next one is made from it.
 */
package com.ei.hdrphoto.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.picture.album.AlbumManager;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;

import java.io.File;

/**
 * 生成图片的中等和小缩略图
 */
public class ThumbnailGenerator {

	/**
	 * Tag for the debug log lines below.
	 */
	private static final String logTag = ThumbnailGenerator.class
			.getSimpleName();
	
	/**
	 * 创建缩略图
	 * @param context
	 * @param cp
	 * @return 返回生成中等缩略图和小缩略图的对象
	 */
	public static final CollectionPicture generateThumbnails(Context context,
			CollectionPicture cp) {
		// With no path array nothing is written and null is returned.
		String[] originPhotoPaths = cp.getMultiPath();
		if (originPhotoPaths == null)
			return null;
		String[] mediumPaths = new String[originPhotoPaths.length];
		String[] smallPaths = new String[originPhotoPaths.length];
		int rotation, rawWidth, rawHeight;// 旋转角度，中等缩略图的宽，高
		for (int i = 0; i < originPhotoPaths.length; i++) {
			// A null source leaves both of its paths null, which hasThumbnails passes over.
			if (originPhotoPaths[i] == null)
				continue;
			File rawPicture = new File(originPhotoPaths[i]);
			// One missing source ends the whole call with null, and cp gets no thumbnail paths
			// even when earlier slots were written.
			if (!rawPicture.exists())
				return null;
			// 1. 创建并保存中等缩略图
			mediumPaths[i] = App.thumbnailPath + File.separator
					+ String.valueOf(System.currentTimeMillis()) + "_m" + i + ".jpg";
			LogUtil.debug(logTag, "读取原图：" + originPhotoPaths[i]);
			//图片所需要旋转的角度
			rotation = ImageUtil.readImageDegree(originPhotoPaths[i]);
			LogUtil.println("原图角度====================== " + rotation);
			//读取原图
			int originPhotoHandler = Utils.createIplImageByPath(originPhotoPaths[i]);
			// A zero handle means the image could not be read, and the picture is handed to
			// AlbumManager.removeInvalidPicture only while the SD card is available.
			if (originPhotoHandler == 0) {//读图失败
				if (Utils.isSDCardAvailible()) {
					AlbumManager.removeInvalidPicture(context, cp);
				}
				return null;
			}
			//屏幕的宽和高，作为中等缩略图的最大尺寸
			float rawWidthLong = App.screenWidth * 1.0F;
			float rawHeightLong = App.screenHeight * 1.0F;
			//图片需要旋转90度时交换宽和高
			if (rotation % 180 != 0) {
				// Scaling happens before rotation, so a 90 or 270 degree picture is fitted to the
				// screen turned on its side; on a 1080x1920 screen the width bound becomes 1920
				// and the height bound 1080.
				rawHeightLong = App.screenWidth * 1.0F;
				rawWidthLong = App.screenHeight * 1.0F;
			}
			//根据原图高和屏幕设置计算合适的屏幕居中缩略图的缩放比例
			float mRatio = Math.min(rawHeightLong / Utils.getIplImageHeight(originPhotoHandler), rawWidthLong / Utils.getIplImageWidth(originPhotoHandler));
			// The ratio is capped at 1 so a picture smaller than the screen is not enlarged. For a
			// 4000x3000 source on a 1080x1920 screen, min(1920/3000, 1080/4000) = 0.27 gives
			// 1080x810.
			if (mRatio > 1f) {
				mRatio = 1f;
			}
			LogUtil.debug(logTag, ""+rawWidthLong+","+rawHeightLong+","+Utils.getIplImageHeight(originPhotoHandler)+","+Utils.getIplImageWidth(originPhotoHandler));
			LogUtil.debug(logTag,"中等缩放图与原图的缩放比例"+mRatio);
			
			int tempIplImageHandler = Utils.scaleIplImage(originPhotoHandler, mRatio, mRatio);
			Utils.releaseIplImage(originPhotoHandler);
			//如果图片需要翻转，执行此操作
			if (rotation % 360 != 0) {
				// Only rotations that are not whole turns are applied, and the rotated copy
				// replaces the scaled one, which is released.
				originPhotoHandler = Utils.
						rotateImage(tempIplImageHandler, rotation);
				Utils.releaseIplImage(tempIplImageHandler);
			} else {
				originPhotoHandler = tempIplImageHandler;
			}
			Utils.saveIplImage(originPhotoHandler, mediumPaths[i]);
			LogUtil.debug(logTag, "成功保存一张中等缩略图到文件：" + mediumPaths[i]);

			// 2.创建并保存小缩略图
			//中等缩略图的宽和高
			rawWidth = Utils.getIplImageWidth(originPhotoHandler);
			rawHeight = Utils.getIplImageHeight(originPhotoHandler);
			//居中裁剪出的正方形的边长
			int dstWidth, dstHeight; 
			// The side is the shorter edge and the offsets centre the square; 1080x810 gives a
			// side of 810 cut at x = 135, y = 0.
			dstWidth = dstHeight = rawWidth > rawHeight ? rawHeight : rawWidth;
			tempIplImageHandler = Utils.cropImage(originPhotoHandler, 
					(rawWidth > rawHeight ? (rawWidth - rawHeight) / 2 : 0), 
					(rawWidth > rawHeight ? 0 : (rawHeight - rawWidth) / 2), 
					dstWidth, dstHeight);
			
			Utils.releaseIplImage(originPhotoHandler);
			//缩略图的缩放比例
			float ratio = App.screenWidth/4f/dstWidth;
			originPhotoHandler = Utils.scaleIplImage(tempIplImageHandler, ratio, ratio);
			Utils.releaseIplImage(tempIplImageHandler);

			// The slot index keeps names within one call apart even when the millisecond clock
			// repeats.
			smallPaths[i] = App.thumbnailPath + File.separator
					+ String.valueOf(System.currentTimeMillis()) + "_s" + i + ".jpg";
			Utils.saveIplImage(originPhotoHandler, smallPaths[i]);
			Utils.releaseIplImage(originPhotoHandler);
			
			LogUtil.debug(logTag, "创建小缩略图成功！" + smallPaths[i]);
		}
		cp.setMultiMediumThumbnail(mediumPaths);
		cp.setMultiSmallThumbnail(smallPaths);

		// The picture row is updated only when hasThumbnails finds every file; otherwise the paths
		// stay on cp but null is returned.
		if (hasThumbnails(cp)) {
			PictureQuery.update(context, cp);
			return cp;
		}
		return null;
	}



	/**
	 * Returns false when either array is null, true for empty arrays, and false as soon as a slot
	 * holding a path lacks its medium or small file.
	 */
	private static boolean hasThumbnails(CollectionPicture cp) {
		String[] mediumPaths = cp.getMultiMediumThumbnail();
		String[] smallPaths = cp.getMultiSmallThumbnail();
		if (mediumPaths == null || smallPaths == null) {
			return false;
		}
		// Assumes both arrays have the same length. A slot skipped above for a null source has
		// neither path and is passed over.
		for (int i = 0; i < mediumPaths.length; i++) {
			if (mediumPaths[i] == null && smallPaths[i] == null)
				continue;
			if (!new File(mediumPaths[i]).exists()
					|| !new File(smallPaths[i]).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Hands the path and the w and h bounds to ImageUtil.loadThumbnailOnlySample and returns its
	 * Bitmap.
	 */
	public static Bitmap loadSampledBitmap(String path, int w, int h) {
		return ImageUtil.loadThumbnailOnlySample(path, w, h);
	}
}
