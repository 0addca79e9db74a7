/*
 * Applies brightness, contrast, color and similar adjustments to a bitmap through native code. The
 * constructor wraps the bitmap in a NavImage, builds a native image handle src from it and a clone
 * dst; doFilter runs the native filter from src into dst with the current EditParam and, by
 * default, writes dst back into the bitmap. Results build on each other only if copyDst2Src is
 * called between passes.
 */
package com.ei.engine.image;

import android.graphics.Bitmap;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;

/**
 * @Desc 曝光 对比度 色彩等信息过滤器(只支持RGB)
 * 
 * 可以设置参数进行多次过滤，也可以一次过滤。<br>
 * 使用filter(int src, int dst, EditParam param)函数进行过滤
 * 
 * @see #doFilter(boolean)
 */
public class EditFilter {
	private static final String TAG = EditFilter.class.getSimpleName();
	private EditParam param;
	private NavImage navImage;
	private int src;
	// 在destroy()中release
	private int dst;

	public EditFilter(Bitmap bm) {
		navImage = NavImage.createNavImage(bm);
		param = new EditParam();
		src = Utils.createIplImageByNavImage(navImage);
		dst = Utils.cloneIplImage(src);
	}
	
	public EditParam getParam() {
		return param;
	}

	public void setParam(EditParam value) {
		param = value;
	}
	
	public NavImage getNavImage() {
		return navImage;
	}
	
	/**
	 * 参数过滤
	 */
	public void doFilter() {
		doFilter(true);
	}
	
	public void doFilter(boolean updateBitmap) {
		LogUtil.debug(TAG, new StringBuilder("doFilter(").append(updateBitmap).append(")").append(":Param:")
				.append(param.toString()).toString());
		// src is only read, so calling again with a new param starts over from the same input
		// instead of stacking on the last result.
		filter(src, dst, param);

		if (updateBitmap) {
			updateBitmapFromDst();
		}
	}
	
	/**
	 * Copies dst over src so that the next doFilter builds on the current result.
	 */
	public void copyDst2Src() {
		Utils.copyIplImage(dst, src);
	}
	
	public void updateBitmapFromSrc() {
		updateBitmap(src);
	}

	public void updateBitmapFromDst() {
		updateBitmap(dst);
	}
	
	private void updateBitmap(int img) {
		// IplImage2Bitmap takes no arguments, so the handle must be stored on navImage before it
		// runs.
		navImage.setIplImage(img);
		navImage.IplImage2Bitmap();
		navImage.copyBufferToBitmap();
	}
	
	/**
	 * Handles are released and zeroed, so a second call, for example from finalize,
	 * does nothing more.
	 */
	public void destroy() {
		if (src != 0) Utils.releaseIplImage(src);
		if (dst != 0) Utils.releaseIplImage(dst);
		src = 0;
		dst = 0;
		if(navImage != null) navImage.destroy();
		navImage = null;
	}
	
	public int getSrcIplImage() {
		return src;
	}
	
	public int getDstIplImage() {
		return dst;
	}
	
	public void setSrcIplImage(int img) {
		// Takes ownership of img: the old src is released unless it is the same handle, which
		// would otherwise be freed while still in use.
		if(src != img) {
			Utils.releaseIplImage(src);
		}
		src = img;
	}
	
	public void setDstIplImage(int img) {
		if(dst != img) {
			Utils.releaseIplImage(dst);
		}
		dst = img;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}
	
	public static native void filter(int src, int dst, EditParam param);
	
	public static native void filterOriginalImage(String inPath, String outPath, EditParam param);
}
