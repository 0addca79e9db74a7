/*
 * Rebuilds AlbumInfo objects from a Parcel through AlbumInfo's Parcel constructor, and allocates
 * empty AlbumInfo arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AlbumInfoCreator implements Parcelable.Creator
{

    @Override
    public final AlbumInfo createFromParcel(final Parcel parcel)
    {
        return new AlbumInfo(parcel);
    }

    @Override
    public final AlbumInfo[] newArray(final int size)
    {
        return new AlbumInfo[size];
    }
}
