/*
 * Holds a platform user's id, nickname and avatar as gson maps them from user_id, nick_name and
 * avatar. It moves between components as a Parcel, as three strings in the order the Parcel
 * constructor reads them.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A platform user's profile.
 */
public class UserInfo implements Parcelable {

    public static final Parcelable.Creator<UserInfo> CREATOR = new UserInfoCreator();

    /**
     * gson reads and writes this field under the JSON key user_id.
     */
    @SerializedName("user_id")
    private String userId;

    @SerializedName("nick_name")
    private String nickName;

    private String avatar;

    public UserInfo() {}

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public UserInfo(final Parcel parcel) {
        userId = parcel.readString();
        nickName = parcel.readString();
        avatar = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
    }
}
