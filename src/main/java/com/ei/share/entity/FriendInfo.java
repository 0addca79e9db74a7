package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One friend of a share platform, as the friend list reply and the recent_friend table hold it.
 * The friend id is the key of every selection map.
 */
public class FriendInfo implements Parcelable {

    public static final Parcelable.Creator<FriendInfo> CREATOR = new FriendInfoCreator();

    /** Row id in the recent_friend table; 0 for a friend that came from the network. */
    private long id;

    /**
     * Reply keys are friend_id and nick_name; the other fields use their own names as keys.
     */
    @SerializedName("friend_id")
    private String friendId;

    @SerializedName("nick_name")
    private String nickName;

    private String account;

    private String avatar;

    private String platform;

    /** Latin spelling of the nickname (pinyin for Chinese names); it gives the index letter. */
    private String spelling;

    /**
     * Index letter "A".."Z", or "#" for any other first character. gson fills fields without
     * setters, so it is left out of the JSON and worked out from the spelling.
     */
    private transient String initial;

    public FriendInfo() {}

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public FriendInfo(final Parcel parcel) {
        id = parcel.readLong();
        friendId = parcel.readString();
        nickName = parcel.readString();
        account = parcel.readString();
        avatar = parcel.readString();
        platform = parcel.readString();
        // Goes through the setter so the transient initial is rebuilt, since it is not in the
        // parcel.
        setSpelling(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeString(friendId);
        dest.writeString(nickName);
        dest.writeString(account);
        dest.writeString(avatar);
        dest.writeString(platform);
        dest.writeString(spelling);
    }

    public void setId(final long id) {
        this.id = id;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(final String friendId) {
        this.friendId = friendId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(final String nickName) {
        this.nickName = nickName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(final String account) {
        this.account = account;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public void setPlatform(final String platform) {
        this.platform = platform;
    }

    public String getSpelling() {
        return spelling;
    }

    /**
     * Also sets the index letter from the spelling's first character.
     */
    public void setSpelling(final String spelling) {
        this.spelling = spelling;
        this.initial = initialOf(spelling);
    }

    public String getInitial() {
        // Null after gson or the no-arg constructor; worked out on the first call and then kept.
        // It stays in step because spelling changes only through setSpelling.
        if (initial == null) {
            initial = initialOf(spelling);
        }
        return initial;
    }

    private static String initialOf(final String spelling) {
        if (spelling != null && spelling.length() > 0) {
            // Uppercased, then checked against plain A..Z: "zhang" gives "Z", "1abc" gives "#",
            // and "é" becomes "É", which is outside the range, so "#".
            char c = Character.toUpperCase(spelling.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        // A null or empty spelling also gives "#".
        return "#";
    }
}
