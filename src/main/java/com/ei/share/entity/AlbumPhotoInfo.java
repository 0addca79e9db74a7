package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A photo on a platform: the reply to a share, and an entry of AlbumPhotoList.
 */
public class AlbumPhotoInfo extends BaseResult {

    /**
     * Its own CREATOR, so unparcelling builds this class and reads the two extra fields.
     */
    public static final Parcelable.Creator<AlbumPhotoInfo> CREATOR = new AlbumPhotoInfoCreator();

    @SerializedName("photo_id")
    private String photoId;

    private String url;

    public AlbumPhotoInfo() {}

    /**
     * Field order must match writeToParcel: result, msg, photo id, then url.
     */
    public AlbumPhotoInfo(final Parcel parcel) {
        super(parcel);
        photoId = parcel.readString();
        url = parcel.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The base fields go first, as the Parcel constructor reads them first through
        // super(parcel).
        super.writeToParcel(dest, flags);
        dest.writeString(photoId);
        dest.writeString(url);
    }
}
