/*
 * Holds a status result plus a list of albums that Gson fills from the album_list key. It extends
 * BaseResult so the list travels through a Parcel after the inherited status fields.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlbumList extends BaseResult {

    public static final Parcelable.Creator<AlbumList> CREATOR = new AlbumListCreator();

    @SerializedName("album_list")
    protected ArrayList<AlbumInfo> albums;

    public AlbumList() {}

    /**
     * Calls super first so the status code and message are read before the albums, matching the
     * order in which writeToParcel writes them; swapping the order would misread every field.
     */
    public AlbumList(final Parcel parcel) {
        super(parcel);
        albums = new ArrayList<AlbumInfo>();
        parcel.readTypedList(albums, AlbumInfo.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(albums);
    }

    public ArrayList<AlbumInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(final ArrayList<AlbumInfo> albums) {
        this.albums = albums;
    }
}
