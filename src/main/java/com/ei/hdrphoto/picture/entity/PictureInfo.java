/*
 * Holds one picture's file path, orientation, share path, size, thumbnails and status flags, and
 * passes part of that state between Android components as a Parcelable. Only path, orientation,
 * sharePath, height and width go into a parcel. Bitmaps and all boolean flags are left out, so a
 * copy rebuilt from a parcel has null thumbnails and every flag false.
 */
package com.ei.hdrphoto.picture.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PictureInfo implements Parcelable {

    private String path;
    private Bitmap thumbnail;
    private Bitmap shareTumbnail;
    private int orientation;
    private boolean isSaved;
    private boolean isHdr = false;
    private String sharePath;
    private boolean fromAlbum = false;
    private int width;
    private int height;

    private boolean isAutoSave;

    public Bitmap getShareTumbnail() {
        return shareTumbnail;
    }

    public void setShareTumbnail(Bitmap shareTumbnail) {
        this.shareTumbnail = shareTumbnail;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Fields are read in the same order writeToParcel writes them: path, orientation, sharePath,
     * height, width. Changing the order on one side without the other shifts every later field.
     */
    public PictureInfo(Parcel in) {
        this.path = in.readString();
        this.orientation = in.readInt();
        this.sharePath = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
    }

    public PictureInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(orientation);
        dest.writeString(sharePath);
        dest.writeInt(height);
        dest.writeInt(width);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Setting the saved state also clears isAutoSave, so calling setIsSaved after
     * setAutoSave(true) leaves isAutoSave false.
     */
    public void setIsSaved(boolean isSaved) {
        setAutoSave(false);
        this.isSaved = isSaved;
    }

    public boolean isSaved() {
        return this.isSaved;
    }

    public boolean isHdr() {
        return isHdr;
    }

    public void setHdr(boolean hdr) {
        isHdr = hdr;
    }

    public String getSharePath() {
        return sharePath;
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }

    public boolean isFromAlbum() {
        return fromAlbum;
    }

    public void setFromAlbum(boolean fromAlbum) {
        this.fromAlbum = fromAlbum;
    }

    public boolean isAutoSave() {
        return isAutoSave;
    }

    public void setAutoSave(boolean isAutoSave) {
        this.isAutoSave = isAutoSave;
    }

    /**
     * Android's Parcelable contract needs this field to recreate instances; it delegates to
     * PictureInfoCreator.
     */
    public static final Parcelable.Creator<PictureInfo> CREATOR = new PictureInfoCreator();
}
