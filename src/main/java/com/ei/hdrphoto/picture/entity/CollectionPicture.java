/*
 * Holds one picture row and keeps each joined path or thumbnail string in step with its split
 * array, so callers can use either form. The parcel carries only the joined strings; the Parcel
 * constructor passes them through the setters, which rebuilds the arrays. setMultiPath also marks
 * a picture of two or more files as HDR, and setAddTimestamp derives the date text from the
 * timestamp. Nothing here lowers hdr back to 0 except setHdr.
 */
package com.ei.hdrphoto.picture.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of PicturesTable. A picture may hold several files (an HDR pair holds two): the path and
 * thumbnail columns then keep them joined by SEPARATOR, and the Multi* arrays are the same values
 * split. Setting either form updates the other.
 */
public class CollectionPicture implements Parcelable {

	/**
	 * String.split reads this as a regex and TextUtils.join as plain text; ";" means the same to
	 * both, so "a.jpg;b.jpg" splits to ["a.jpg", "b.jpg"] and joins back. A single path that
	 * contains ";" comes back as two entries.
	 */
	private static final String SEPARATOR = ";";

	private int _id;
	private String path;
	/**
	 * Null whenever path is null or empty, since split returns null for those.
	 */
	private String[] multiPath;
	private long addTimestamp;
	/**
	 * Filled as "yyyy-MM-dd" by setAddTimestamp; setAddTimeStr and the parcel set it on its own,
	 * so it need not match addTimestamp.
	 */
	private String addTimeStr;
	private String device;
	private double latitude;
	private double logitude;
	private String mediumThumbnail;
	private String[] multiMediumThumbnail;
	private String smallThumbnail;
	private String[] multiSmallThumbnail;
	/**
	 * Any nonzero value counts as HDR in isHdr.
	 */
	private int hdr;

	public CollectionPicture() {
	}

	/**
	 * The read order must match writeToParcel.
	 */
	public CollectionPicture(Parcel in) {
		_id = in.readInt();
		// Going through the setter, here and for both thumbnails below, rebuilds the split arrays,
		// which the parcel does not carry.
		setPath(in.readString());
		addTimestamp = in.readLong();
		// Read as written rather than recomputed from the timestamp, so a text set through
		// setAddTimeStr survives the parcel.
		addTimeStr = in.readString();
		device = in.readString();
		latitude = in.readDouble();
		logitude = in.readDouble();
		setMediumThumbnail(in.readString());
		setSmallThumbnail(in.readString());
		hdr = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(path);
		dest.writeLong(addTimestamp);
		dest.writeString(addTimeStr);
		dest.writeString(device);
		dest.writeDouble(latitude);
		dest.writeDouble(logitude);
		dest.writeString(mediumThumbnail);
		dest.writeString(smallThumbnail);
		dest.writeInt(hdr);
	}

	private static String[] split(String joined) {
		// Null or "" gives null, not an empty array. String.split drops trailing empty strings, so
		// "a;" gives ["a"], while "a;;b" keeps the empty middle entry.
		return TextUtils.isEmpty(joined) ? null : joined.split(SEPARATOR);
	}

	private static String join(String[] parts) {
		// A null or zero-length array gives null, which clears the joined column; one element "x"
		// joins to "x" with no separator.
		return parts == null || parts.length == 0 ? null : TextUtils.join(SEPARATOR, parts);
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		this.multiPath = split(path);
	}

	public String[] getMultiPath() {
		return multiPath;
	}

	/**
	 * A picture made of more than one file is an HDR pair.
	 */
	public void setMultiPath(String... multiPath) {
		this.multiPath = multiPath;
		this.path = join(multiPath);
		// A single file leaves hdr as it was rather than clearing it.
		if (multiPath != null && multiPath.length > 1) {
			hdr = 1;
		}
	}

	public long getAddTimestamp() {
		return addTimestamp;
	}

	/**
	 * The date text the album groups by follows the timestamp.
	 */
	public void setAddTimestamp(long addTimestamp) {
		this.addTimestamp = addTimestamp;
		// A new formatter per call, in the default time zone, so the day text for a timestamp near
		// midnight depends on the device zone.
		this.addTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(addTimestamp));
	}

	public String getAddTimeStr() {
		return addTimeStr;
	}

	public void setAddTimeStr(String addTimeStr) {
		this.addTimeStr = addTimeStr;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLogitude() {
		return logitude;
	}

	public void setLogitude(double logitude) {
		this.logitude = logitude;
	}

	public String getMediumThumbnail() {
		return mediumThumbnail;
	}

	public void setMediumThumbnail(String mediumThumbnail) {
		this.mediumThumbnail = mediumThumbnail;
		this.multiMediumThumbnail = split(mediumThumbnail);
	}

	public String[] getMultiMediumThumbnail() {
		return multiMediumThumbnail;
	}

	public void setMultiMediumThumbnail(String[] multiMediumThumbnail) {
		this.multiMediumThumbnail = multiMediumThumbnail;
		this.mediumThumbnail = join(multiMediumThumbnail);
	}

	public String getSmallThumbnail() {
		return smallThumbnail;
	}

	public void setSmallThumbnail(String smallThumbnail) {
		this.smallThumbnail = smallThumbnail;
		this.multiSmallThumbnail = split(smallThumbnail);
	}

	public String[] getMultiSmallThumbnail() {
		return multiSmallThumbnail;
	}

	public void setMultiSmallThumbnail(String[] multiSmallThumbnail) {
		this.multiSmallThumbnail = multiSmallThumbnail;
		this.smallThumbnail = join(multiSmallThumbnail);
	}

	public int getHdr() {
		return hdr;
	}

	public void setHdr(int hdr) {
		this.hdr = hdr;
	}

	public boolean isHdr() {
		return hdr != 0;
	}

	/**
	 * The blank cells PictureQuery.queryGrouped pads a date group with carry no file.
	 */
	public boolean isEmpty() {
		// True for a null or "" path.
		return TextUtils.isEmpty(path);
	}

	public static final Parcelable.Creator<CollectionPicture> CREATOR = new CollectionPictureCreator();
}
