/*
 * Rebuilds BaseResult objects from a Parcel through BaseResult's Parcel constructor, and allocates
 * empty BaseResult arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseResultCreator implements Parcelable.Creator
{

    @Override
    public final BaseResult createFromParcel(final Parcel parcel)
    {
        return new BaseResult(parcel);
    }

    @Override
    public final BaseResult[] newArray(final int size)
    {
        return new BaseResult[size];
    }
}
