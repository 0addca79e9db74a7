/*
 * Rebuilds UploadPhotoResult objects from a Parcel through UploadPhotoResult's Parcel constructor,
 * and allocates empty UploadPhotoResult arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class UploadPhotoResultCreator implements Parcelable.Creator
{

    @Override
    public final UploadPhotoResult createFromParcel(final Parcel parcel)
    {
        return new UploadPhotoResult(parcel);
    }

    @Override
    public final UploadPhotoResult[] newArray(final int size)
    {
        return new UploadPhotoResult[size];
    }
}
