/*
 * Produces a shareable JPEG from a picture path. It loads the image as a native handle, rotates it
 * upright by its stored degree, and shrinks it to the configured share pixel budget if it is
 * larger. It writes the result to one fixed file in the app temp directory and returns that path.
 */
package com.ei.hdrphoto.cache;

import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.setting.SettingPrefs;

import java.io.File;

public class ShareImageHelper {
    
    private static final String TAG = ShareImageHelper.class.getSimpleName();

    public static String createShareImage(String strPicPath) {
    	// Every call writes to this same file, so a later share overwrites the previous one.
    	String targetPath = App.tempDirStr + File.separator
				+ "HZP_share_temp.jpg";
    	
    	int metrixImage = Utils.createIplImageByPath(strPicPath);
    	int degree = ImageUtil.readImageDegree(strPicPath);
		if (degree != 0) {
			int tempImage = Utils.rotateImage(metrixImage, degree);
			// The rotated handle may equal the original; only a distinct original is released, so
			// the handle kept in metrixImage is never freed twice.
			if (tempImage != metrixImage) {
				Utils.releaseIplImage(metrixImage);
			}
			metrixImage = tempImage;
		}

		int ow = Utils.getIplImageWidth(metrixImage);
		int oh = Utils.getIplImageHeight(metrixImage);

		LogUtil.debug(TAG, "ow:" + ow + ",oh:" + oh);
		int shareSize = SettingPrefs.getSharePixel();
		// Compares the total pixel count against the budget, so a wide and a tall image of equal
		// area are treated alike.
		if (ow * oh > shareSize) {
			LogUtil.debug(strPicPath, "shareSize:" + shareSize);

			// Keeps the aspect ratio while hitting the pixel budget: with a budget of 1,000,000
			// and a 4000x3000 image, height is sqrt(1,000,000 × 0.75) ≈ 866 and width is
			// sqrt(1,000,000 × 1.333) ≈ 1154, about 999,364 pixels.
			int picHeight = (int) Math.sqrt((long) (shareSize * ((float) oh / ow)));
			int picWidth = (int) Math.sqrt((long) (shareSize * ((float) ow / oh)));

			LogUtil.debug(TAG, "Building thumbnail Image>>>>>>>>>>:" + targetPath);
			LogUtil.debug(strPicPath, "Share picWidth:" + picWidth + ",picHeight:" + picHeight);

			int scaledMetrixImage = Utils.resizeIplImage(metrixImage, picWidth, picHeight, -1);
			LogUtil.debug(TAG, "Completed Scale image....Begin save image to:"
					+ targetPath);
			Utils.saveIplImage(scaledMetrixImage, targetPath);
			Utils.releaseIplImage(scaledMetrixImage);
			LogUtil.debug(TAG, "Building thumbnail Image<<<<<<<<<<:" + targetPath);

			// The scaled copy is saved and released first, then the source handle, so both native
			// images are freed on this branch.
			Utils.releaseIplImage(metrixImage);
		} else {
		    // metrixImage is saved unscaled and then released.
		    Utils.saveIplImage(metrixImage, targetPath);
		    Utils.releaseIplImage(metrixImage);
		}

        return targetPath;
    }
}
