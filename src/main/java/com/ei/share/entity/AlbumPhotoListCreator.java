/*
 * Rebuilds AlbumPhotoList objects from a Parcel through AlbumPhotoList's Parcel constructor, and
 * allocates empty AlbumPhotoList arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AlbumPhotoListCreator implements Parcelable.Creator
{

    @Override
    public final AlbumPhotoList createFromParcel(final Parcel parcel)
    {
        return new AlbumPhotoList(parcel);
    }

    @Override
    public final AlbumPhotoList[] newArray(final int size)
    {
        return new AlbumPhotoList[size];
    }
}
