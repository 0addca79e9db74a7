/*
 * Applies a native shift filter to a bitmap through three image handles made from it: src holds
 * the source, dst the result when param.shiftAll is false, and all the result when it is true. The
 * constructor converts the bitmap, clones src twice and gets a value from doShiftStart that every
 * filter call uses and that doShiftEnd closes. doFilter picks dst or all by param.shiftAll and, if
 * asked, writes that handle back into the preview bitmap. updateDstToSrc resets dst or all from
 * src, and destroy releases everything once.
 */
package com.ei.engine.image;

import android.graphics.Bitmap;

import com.ei.engine.util.Utils;

public class ShiftFilter {
	private NavImage navImage;
	private ShiftParam param;
	
	/**
	 * Handle from Utils; this class releases it in destroy or when it is replaced.
	 */
	private int srcIplImage;
	
	private int dstIplImage;
	
	private int allIplImage;
	
	/**
	 * Returned by doShiftStart for the current src and passed to every filter call; each value is
	 * ended with doShiftEnd before a new one is made or on destroy.
	 */
	private int shiftV;
	
	/**
	 * Strength used for the last filter into all, compared in doFilter to decide whether all must
	 * be filtered again.
	 */
	private int lastStrength;
	/**
	 * 是否生成过all
	 */
	private boolean hasAll;
	
	/**
	 * Makes destroy run once, so the handles are not released twice when finalize calls it after
	 * an explicit destroy.
	 */
	private boolean destroyed;
	
	public ShiftFilter(Bitmap bitmap) {
		this.navImage = NavImage.createNavImage(bitmap);
		param = new ShiftParam();
		srcIplImage = Utils.createIplImageByNavImage(navImage);
		// dst and all start as clones of src, so the first filter on either works from the
		// unfiltered image.
		dstIplImage = Utils.cloneIplImage(srcIplImage);
		allIplImage = Utils.cloneIplImage(srcIplImage);
		shiftV = doShiftStart(srcIplImage);
	}
	
	public ShiftParam getParam() {
		return param;
	}
	
	public void setParam(ShiftParam param) {
		this.param = param;
	}
	
	public NavImage getNavImage() {
		return navImage;
	}
	
	public void doFilter() {
		doFilter(true);
	}
	
	/**
	 * 执行滤镜，同时会更新到临时图和大图
	 */
	public void doFilter(boolean update, boolean forceAll) {
		// all is filtered again only when forced, when it has not been filtered since the last
		// reset, or when strength has changed; a change in any other field keeps the cached result
		// unless forceAll is true. Example: two calls with strength 60 filter once, then strength
		// 70 filters again.
		if (param.shiftAll) {
			if (forceAll || !hasAll || lastStrength != param.strength) {
				lastStrength = param.strength;
				filter(allIplImage, param, shiftV);
				hasAll = true;
			}
			if (update) {
				this.updateBitmapFromAll();
			}
		} else {
			// dst is filtered on every call.
			filter(dstIplImage, param, shiftV);
			if (update) {
				updateBitmapFromDst();
			}
		}
	}
	
	public void doFilter(boolean update) {
		this.doFilter(update, false);
	}
	
	/**
	 * Filters with param and writes the result into the preview bitmap, which is returned (the
	 * same Bitmap object the filter was made with).
	 */
	public Bitmap applyShift(ShiftParam param) {
		setParam(param);
		doFilter(true);
		return navImage.getBitmap();
	}
	
	public void updateBitmapFromSrc() {
		updateBitmap(srcIplImage);
	}
	
	public void updateBitmapFromDst() {
		updateBitmap(dstIplImage);
	}
	
	public void updateBitmapFromAll() {
		updateBitmap(allIplImage);
	}
	
	/**
	 * Points navImage at the given handle, then runs its conversion and copy in that order.
	 */
	private void updateBitmap(int iplImage) {
		navImage.setIplImage(iplImage);
		navImage.IplImage2Bitmap();
		navImage.copyBufferToBitmap();
	}
	
	public void setSrcIplImage(int srcIplImage) {
		// The old src is released only if it is a different handle, so passing the current one
		// keeps it alive; dst and all stay as they were until updateDstToSrc.
		if (this.srcIplImage != srcIplImage) {
			Utils.releaseIplImage(this.srcIplImage);
		}
		this.srcIplImage = srcIplImage;
		this.doShiftEnd(this.shiftV);
		this.shiftV = doShiftStart(this.srcIplImage);
	}
	
	/**
	 * 将src赋值给dst或all
	 */
	public void updateDstToSrc(boolean updateAll) {
		if (updateAll) {
			// Clearing hasAll makes the next shiftAll filter run even if strength is unchanged.
			this.hasAll = false;
			Utils.releaseIplImage(allIplImage);
			allIplImage = Utils.cloneIplImage(srcIplImage);
		} else {
			Utils.releaseIplImage(dstIplImage);
			dstIplImage = Utils.cloneIplImage(srcIplImage);
		}
	}
	
	public void destroy() {
		if (destroyed) {
			return;
		}
		destroyed = true;
		Utils.releaseIplImage(srcIplImage);
		Utils.releaseIplImage(dstIplImage);
		Utils.releaseIplImage(allIplImage);
		if (navImage != null) {
			navImage.destroy();
		}
		// getNavImage returns null from here on.
		navImage = null;
		doShiftEnd(shiftV);
	}
	
	public int getSrcIplImage() {
		return srcIplImage;
	}
	
	public int getDstIplImage() {
		return dstIplImage;
	}
	
	public int getAllIplImage() {
		return allIplImage;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// destroy returns at once here if it was already called, so handles are released once.
		this.destroy();
		System.out.println("ShiftFilter finalize()");
	}
	
	public static native void filter(int iplImage, ShiftParam param, int shiftV);
	
	public static native int doShiftStart(int srcIplImage);
	public static native void doShiftEnd(int shiftV);
}
