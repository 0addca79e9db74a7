/*
 * Rebuilds AlbumPhotoInfo objects from a Parcel through AlbumPhotoInfo's Parcel constructor, and
 * allocates empty AlbumPhotoInfo arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AlbumPhotoInfoCreator implements Parcelable.Creator
{

    @Override
    public final AlbumPhotoInfo createFromParcel(final Parcel parcel)
    {
        return new AlbumPhotoInfo(parcel);
    }

    @Override
    public final AlbumPhotoInfo[] newArray(final int size)
    {
        return new AlbumPhotoInfo[size];
    }
}
