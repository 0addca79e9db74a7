/*
 * Rebuilds TokenResult objects from a Parcel through TokenResult's Parcel constructor, and
 * allocates empty TokenResult arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class TokenResultCreator implements Parcelable.Creator
{

    @Override
    public final TokenResult createFromParcel(final Parcel parcel)
    {
        return new TokenResult(parcel);
    }

    @Override
    public final TokenResult[] newArray(final int size)
    {
        return new TokenResult[size];
    }
}
