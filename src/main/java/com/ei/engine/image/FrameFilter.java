/*
 * Applies an effect described by FxParam to a bitmap using four-channel native images. The
 * constructor wraps the bitmap in a NavImage and creates a four-channel handle src plus a clone
 * dst; doFilter runs the native filter from src into dst with the params and thumbnail flag, then
 * by default writes dst into the bitmap through IplImage2Bitmap4. setParam must be called first,
 * since doFilter logs the params by calling toString on them.
 */
package com.ei.engine.image;

import android.graphics.Bitmap;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;

import java.nio.IntBuffer;

/**
 * 
 * @Desc 效果的过滤器
 * 
 * @see #doFilter(boolean)
 */

public class FrameFilter {
	private static final String TAG = FrameFilter.class.getSimpleName();
	private FxParam pamras;
	private NavImage navImage;
	private int src;
	private int dst;
	private boolean isSmall;

	/**
	 * 
	 * @param bm
	 * @param isSmall
	 *            是否是缩略图
	 */
	public FrameFilter(Bitmap bm, boolean isSmall) {
		navImage = NavImage.createNavImage(bm);
		// 创建brga四个通道的图片
		src = Utils.create4IplImageByNavImage(navImage);
		dst = Utils.cloneIplImage(src);
		this.isSmall = isSmall;
	}

	public void setParam(FxParam params) {
		pamras = params;
	}

	public NavImage getNavImage() {
		return navImage;
	}

	public void doFilter() {
		doFilter(true);
	}

	public void doFilter(boolean updateBitmap) {
		LogUtil.debug(TAG, "method doFilter begining filter...>>>>>>>>> :"
				+ pamras.toString());
		filter(src, dst, pamras, isSmall);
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
		LogUtil.debug(TAG,
				"begin update the bitmap with the dst value in method updateBitmap>>>");
		navImage.setIplImage(img);
		// Four-channel conversion, matching the handle made by create4IplImageByNavImage.
		navImage.IplImage2Bitmap4();
		Bitmap bitmap=navImage.getBitmap();
		int w = bitmap.getWidth();  
		int h = bitmap.getHeight();
		// Copies the bitmap's pixel data into an int array of w*h entries and writes it back with
		// setPixels; a 100x50 bitmap uses a 5000-int buffer.
		IntBuffer mPixelBuffer=IntBuffer.allocate(w * h);
		bitmap.copyPixelsToBuffer(mPixelBuffer);
		bitmap.setPixels(mPixelBuffer.array(), 0, w, 0, 0, w, h);
		LogUtil.debug(TAG,
				"begin update the bitmap with the dst value in method updateBitmap<<<");
	}

	public void destroy() {
		LogUtil.debug(TAG, "destroy the src and dst image");
		// Each handle is zeroed right after release, so a second destroy call, such as from
		// finalize, skips it.
		if (src != 0) {
			Utils.releaseIplImage(src);
			src = 0;
		}
		if (dst != 0) {
			Utils.releaseIplImage(dst);
			dst = 0;
		}
		if (navImage != null) {
			navImage.destroy();
		}
		navImage = null;
	}

	public int getSrcIplImage() {
		return src;
	}

	public void setSrcIplImage(int img) {
		// Releases the previous src unless img is that same handle; dst has no setter here.
		if (src != img) {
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

	public static native void filter(int src, int dst, FxParam params,
			boolean isSmall);

}
