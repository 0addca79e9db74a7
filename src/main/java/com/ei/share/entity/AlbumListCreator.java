/*
 * Rebuilds AlbumList objects from a Parcel through AlbumList's Parcel constructor, and allocates
 * empty AlbumList arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AlbumListCreator implements Parcelable.Creator
{

    @Override
    public final AlbumList createFromParcel(final Parcel parcel)
    {
        return new AlbumList(parcel);
    }

    @Override
    public final AlbumList[] newArray(final int size)
    {
        return new AlbumList[size];
    }
}
