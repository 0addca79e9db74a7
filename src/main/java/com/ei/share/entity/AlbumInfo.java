/*
 * Holds one platform album as gson fills it from JSON, with album_id and photo_count mapped onto
 * camelCase fields. It moves between components as a Parcel, written in a fixed order of id, name,
 * cover and count that the Parcel constructor reads back.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One album on a platform, an entry of AlbumList.
 */
public class AlbumInfo implements Parcelable {

    public static final Parcelable.Creator<AlbumInfo> CREATOR = new AlbumInfoCreator();

    @SerializedName("album_id")
    private String albumId;

    private String name;

    private String cover;

    /**
     * gson matches this field to the JSON key photo_count; with no such key it stays 0.
     */
    @SerializedName("photo_count")
    private int photoCount;

    public AlbumInfo() {}

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public AlbumInfo(final Parcel parcel) {
        albumId = parcel.readString();
        name = parcel.readString();
        cover = parcel.readString();
        photoCount = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(albumId);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(photoCount);
    }
}
