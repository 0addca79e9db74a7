/*
 * Applies an effect described by FxParam to a bitmap through native code. src and dst are each
 * built from the bitmap; doFilter runs the native filter from src into dst with the params and the
 * small flag, then by default writes dst back into the bitmap. param starts as a default FxParam
 * with fxId -1. destroy, also called from finalize, releases both handles and zeroes them.
 */
package com.ei.engine.image;

import android.graphics.Bitmap;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;

/**
 * 
* @Desc 效果的过滤器
 * 
 * @see #doFilter(boolean)
 */
public class FxFilter {
	private static final String TAG = FxFilter.class.getSimpleName();
	private FxParam param;
	private NavImage navImage;
	private int src;
	private int dst;
	private boolean small;
	
	public FxFilter(Bitmap bm, boolean small) {
		this.small = small;
		navImage = NavImage.createNavImage(bm);
		param = new FxParam();
		src = Utils.createIplImageByNavImage(navImage);
		// Created from the bitmap on its own rather than cloned from src as in the other filters.
		dst = Utils.createIplImageByNavImage(navImage);
	}
	
	public FxParam getParam() {
		return param;
	}

	public void setParam(FxParam value) {
		param = value;
	}
	
	public NavImage getNavImage() {
		return navImage;
	}
	
	public void doFilter() {
		doFilter(true);
	}
	
	public void doFilter(boolean updateBitmap) {
		LogUtil.debug(TAG, "method doFilter begining filter...>>>>>>>>> param:" + param.toString());
		// Reads src and writes dst, so repeated calls each start from the same input.
		filter(src, dst, param, small);
		LogUtil.debug(TAG, "method doFilter begining filter...<<<<<<<<<");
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
		LogUtil.debug(TAG, "begin update the bitmap with the dst value in method updateBitmap>>>");
		navImage.setIplImage(img);
		navImage.IplImage2Bitmap();
		navImage.copyBufferToBitmap();
		LogUtil.debug(TAG, "begin update the bitmap with the dst value in method updateBitmap<<<");
	}
	
	public void destroy() {
		LogUtil.debug(TAG, "destroy the src and dst image");
		if (src != 0) Utils.releaseIplImage(src);
		if (dst != 0) Utils.releaseIplImage(dst);
		if(navImage != null) navImage.destroy();
		navImage = null;
		src = 0;
		dst = 0;
	}
	
	public int getSrcIplImage() {
		return src;
	}
	
	public void setSrcIplImage(int img) {
		// Releases the previous src unless img is that same handle; after this the filter owns img
		// and destroy will release it.
		if(src != img) {
			Utils.releaseIplImage(src);
		}
		src = img;
	}

	public int getDstIplImage() {
		return dst;
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}
	
	public static native void filter(int src, int dst, FxParam param, boolean small);
}
