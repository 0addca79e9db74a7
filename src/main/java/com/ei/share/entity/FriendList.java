/*
 * Holds a status result plus a list of friends that Gson fills from the friend_list key. The list
 * is written to a Parcel after the inherited status fields and read back in the same order.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FriendList extends BaseResult {

    public static final Parcelable.Creator<FriendList> CREATOR = new FriendListCreator();

    @SerializedName("friend_list")
    private ArrayList<FriendInfo> list;

    public FriendList() {}

    /**
     * Starts from a fresh empty list, then lets FriendInfo.CREATOR rebuild each element after the
     * base fields have been consumed.
     */
    public FriendList(final Parcel parcel) {
        super(parcel);
        list = new ArrayList<FriendInfo>();
        parcel.readTypedList(list, FriendInfo.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    public ArrayList<FriendInfo> getList() {
        return list;
    }

    public void setList(final ArrayList<FriendInfo> list) {
        this.list = list;
    }

}
