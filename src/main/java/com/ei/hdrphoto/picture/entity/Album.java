package com.ei.hdrphoto.picture.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the system media store, with the bucket (album) it lies in. A bucket listing
 * carries one Album per bucket, with the bucket's image count.
 */
public class Album implements Parcelable {

	private String albumId;
	private String albumName;
	private int imageId;
	private String imagePath;
	private int orientation;
	private int count;
	private int width;
	private int height;

	public Album() {
	}

	/**
	 * The read order must match writeToParcel.
	 */
	public Album(Parcel in) {
		albumId = in.readString();
		albumName = in.readString();
		imageId = in.readInt();
		imagePath = in.readString();
		orientation = in.readInt();
		count = in.readInt();
		width = in.readInt();
		height = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor.
		dest.writeString(albumId);
		dest.writeString(albumName);
		dest.writeInt(imageId);
		dest.writeString(imagePath);
		dest.writeInt(orientation);
		dest.writeInt(count);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The picker's selection is kept across reloads of the grid, which make new objects for the
	 * same images, so two Albums are the same image when their paths are.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Album)) {
			return false;
		}
		// Only the path counts, so an Album rebuilt on reload matches the selected one even if its
		// count or size differ.
		String other = ((Album) o).imagePath;
		// A null path equals only another null path.
		return imagePath == null ? other == null : imagePath.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares; every null-path Album hashes to 0.
		return imagePath == null ? 0 : imagePath.hashCode();
	}

	/**
	 * Parcelable requires this exact static field name.
	 */
	public static final Parcelable.Creator<Album> CREATOR = new AlbumCreator();
}
