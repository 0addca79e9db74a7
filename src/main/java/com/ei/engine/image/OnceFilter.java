/*
 * One-tap beautify: the constructor wraps the bitmap and creates a native image src and its clone
 * dst; doFilter passes src, dst and an integer mode to the native filter and by default writes dst
 * back into the bitmap. changeDstToSrc resets the output to a copy of the input. destroy, also run
 * from finalize, releases both handles.
 */
package com.ei.engine.image;

import android.graphics.Bitmap;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;

/**
 * 
 * @Desc 美化之一键美化模块
 * 
 * @see #doFilter(int, boolean)
 */
public class OnceFilter {
	private static final String TAG = OnceFilter.class.getSimpleName();
	private NavImage navImage;
	private int src;
	private int dst;

	public OnceFilter(Bitmap bm) {
		navImage = NavImage.createNavImage(bm);
		src = Utils.createIplImageByNavImage(navImage);
		dst = Utils.cloneIplImage(src);
	}

	public NavImage getNavImage() {
		return navImage;
	}

	/**
	 * @param mode:
	 *            一键美化的类型
	 */
	public void doFilter(int mode) {
		LogUtil.debug(TAG, "doFilter>>>:" + mode);
		doFilter(mode, true);
		LogUtil.debug(TAG, "doFilter<<<:" + mode);

	}

	/**
	 * 
	 * @param mode
	 * @param updateBitmap
	 *            true表示过滤完成后立即显示到bitmap中，否则需要手动调用updateBitmapFromDst
	 */
	public void doFilter(int mode, boolean updateBitmap) {
		filter(src, dst, mode);

		if (updateBitmap) {
			updateBitmapFromDst();
		}
	}

	public void updateBitmapFromSrc() {
		updateBitmap(src);
	}

	public void updateBitmapFromDst() {
		updateBitmap(dst);
	}

	private void updateBitmap(int img) {
		navImage.setIplImage(img);
		navImage.IplImage2Bitmap();
		navImage.copyBufferToBitmap();
	}

	public void destroy() {
		// A nonzero src stands for both handles; zeroing them makes a second call skip the
		// release.
		if (src != 0) {
			Utils.releaseIplImage(src);
			Utils.releaseIplImage(dst);
			src = 0;
			dst = 0;
		}
		navImage = null;
	}

	public int getSrcIplImage() {
		return src;
	}

	public int getDstIplImage() {
		return dst;
	}

	/**
	 * 释放dst，并用src的副本替换
	 */
	public void changeDstToSrc() {
		Utils.releaseIplImage(dst);
		dst = Utils.cloneIplImage(src);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	public static native void filter(int src, int dst, int effect);
}
