/*
 * Rebuilds FriendList objects from a Parcel through FriendList's Parcel constructor, and allocates
 * empty FriendList arrays of the requested size.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class FriendListCreator implements Parcelable.Creator
{

    @Override
    public final FriendList createFromParcel(final Parcel parcel)
    {
        return new FriendList(parcel);
    }

    @Override
    public final FriendList[] newArray(final int size)
    {
        return new FriendList[size];
    }
}
