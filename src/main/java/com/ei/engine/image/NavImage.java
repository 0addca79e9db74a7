/*
 * Pairs a Bitmap with an int handle to a native image; the native methods convert between the two
 * using the stored handle. The filters set the handle with setIplImage and keep ownership of it,
 * while createIplImage and releaseIplImage let a NavImage make and free its own.
 */
package com.ei.engine.image;

import android.graphics.Bitmap;

import com.ei.engine.util.Utils;

/**
 * Bitmap与IplImage之间的中转类<br>
 * 也可以理解为Android与JNI中转类
 * 
 * createIplImage()可以由当前NavImage创建一个IplImage
**/
public class NavImage {
	private Bitmap bm;
	private int iplImage;

	public NavImage(Bitmap bm) {
		this.bm = bm;
	}

	public Bitmap getBitmap() {
		return bm;
	}
	
	public int getIplImage() {
		return iplImage;
	}
	
	public void createIplImage() {
		this.iplImage = Utils.createIplImageByNavImage(this);
	}
	
	public void setIplImage(int img) {
		this.iplImage = img;
	}
	
	public void copyBufferToBitmap(){}

	public native void Bitmap2IplImage();

	public native void IplImage2Bitmap();
	
	public native void IplImage2Bitmap4();

	public native void releasePixels();
	
	public void releaseIplImage() {
		if(iplImage != 0) Utils.releaseIplImage(iplImage);
		iplImage = 0;
	}
	
	/**
	 * Drops the handle without releasing it: the filter that set it owns it and releases it.
	 */
	public void destroy() {
		iplImage = 0;
		bm = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
		Utils.printf("NavImage.finalize()");
	}
	
	public static NavImage createNavImage(Bitmap bm) {
		return new NavImage(bm);
	}
}
