/*
 * Holds a status result plus a list of album photos that Gson fills from the photo_list key. Its
 * Parcel form is the inherited status code and message followed by the typed photo list.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlbumPhotoList extends BaseResult {

    public static final Parcelable.Creator<AlbumPhotoList> CREATOR = new AlbumPhotoListCreator();

    @SerializedName("photo_list")
    protected ArrayList<AlbumPhotoInfo> photoes;

    public AlbumPhotoList() {}

    /**
     * Each element is rebuilt by AlbumPhotoInfo.CREATOR, and the base fields are read first to
     * mirror writeToParcel; any change to one side's order must be made on the other too.
     */
    public AlbumPhotoList(final Parcel parcel) {
        super(parcel);
        photoes = new ArrayList<AlbumPhotoInfo>();
        parcel.readTypedList(photoes, AlbumPhotoInfo.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(photoes);
    }

    public ArrayList<AlbumPhotoInfo> getPhotoes() {
        return photoes;
    }

    public void setPhotoes(final ArrayList<AlbumPhotoInfo> photoes) {
        this.photoes = photoes;
    }
}
