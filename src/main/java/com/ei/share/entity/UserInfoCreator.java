/*
 * Rebuilds UserInfo objects from a Parcel through UserInfo's Parcel constructor, and allocates
 * empty UserInfo arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class UserInfoCreator implements Parcelable.Creator
{

    @Override
    public final UserInfo createFromParcel(final Parcel parcel)
    {
        return new UserInfo(parcel);
    }

    @Override
    public final UserInfo[] newArray(final int size)
    {
        return new UserInfo[size];
    }
}
