/*
 * Rebuilds FriendInfo objects from a Parcel through FriendInfo's Parcel constructor, and allocates
 * empty FriendInfo arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class FriendInfoCreator implements Parcelable.Creator
{

    @Override
    public final FriendInfo createFromParcel(final Parcel parcel)
    {
        return new FriendInfo(parcel);
    }

    @Override
    public final FriendInfo[] newArray(final int size)
    {
        return new FriendInfo[size];
    }
}
