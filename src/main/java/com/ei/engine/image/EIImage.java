/*
 * Holds an ordered list of image file paths: one path makes a single image, any other count an HDR
 * set. Bitmaps are loaded on demand by index through ImageUtil.loadThumbnail, bounded by the given
 * maximum size. Parcelling writes the count followed by each path, and the creator rebuilds
 * through the constructor, so the type is recomputed rather than stored.
 */
package com.ei.engine.image;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.ei.engine.util.ImageUtil;

import java.util.LinkedList;

/**
 * 可以是单张、两张、多张分组保存的image类
 */
public class EIImage implements Parcelable {
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_HDR = 2;
	
	
	private LinkedList<String> imagePathList = new LinkedList<String>();
	private int type;
	
	public EIImage(String... paths) {
		for (int i = 0; i < paths.length; i++) {
			imagePathList.addLast(paths[i]);
		}
		
		// Any count other than one, including zero, yields TYPE_HDR.
		type = paths.length == 1 ? TYPE_SINGLE : TYPE_HDR;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isSingle() {
		return type == TYPE_SINGLE;
	}
	
	public boolean isHdr() {
		return type == TYPE_HDR;
	}
	
	public String getImagePath() {
		// Throws when the list is empty, as LinkedList.getFirst does.
		return imagePathList.getFirst();
	}
	
	public String[] getImagePaths() {
		String[] paths = new String[imagePathList.size()];
		imagePathList.toArray(paths);
		return paths;
	}

	public Bitmap getImage(int maxWidth, int maxHeight) {
		return getImage1(maxWidth, maxHeight);
	}
	
	public Bitmap getImage1(int maxWidth, int maxHeight) {
		return getImage(0, maxWidth, maxHeight);
	}
	
	public Bitmap getImage2(int maxWidth, int maxHeight) {
		// Needs at least two paths; for a single image index 1 is out of range.
		return getImage(1, maxWidth, maxHeight);
	}
	
	public Bitmap getImage(int idx, int maxWidth, int maxHeight) {
		Bitmap srcBitmap = ImageUtil.loadThumbnail(imagePathList.get(idx), maxWidth, maxHeight);
		return srcBitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count must come first and the strings in list order, matching createFromParcel.
		dest.writeInt(imagePathList.size());
		for (int i = 0; i < imagePathList.size(); i++) {
			dest.writeString(imagePathList.get(i));
		}
	}
	
	public static final Parcelable.Creator<EIImage> CREATOR
    = new Parcelable.Creator<EIImage>() {
		public EIImage createFromParcel(Parcel in) {
			
			String[] paths = new String[in.readInt()];
			for (int i = 0; i < paths.length; i++) {
				paths[i] = in.readString();
			}
			
			return new EIImage(paths);
		}
		
		public EIImage[] newArray(int size) {
			return new EIImage[size];
		}
	};
}
