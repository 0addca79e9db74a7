package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the sign-in callback page: the access token and how many seconds it stays valid.
 */
public class TokenResult extends BaseResult {

    public static final Parcelable.Creator<TokenResult> CREATOR = new TokenResultCreator();

    private String token;

    private long validateSeconds;

    public TokenResult() {}

    /**
     * Field order must match writeToParcel: result, msg, token, then the lifetime.
     */
    public TokenResult(final Parcel parcel) {
        super(parcel);
        token = parcel.readString();
        validateSeconds = parcel.readLong();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base fields first, in the order the Parcel constructor reads them through super(parcel).
        super.writeToParcel(dest, flags);
        dest.writeString(token);
        // Written as a long; the constructor must read it with readLong or the parcel is misread.
        dest.writeLong(validateSeconds);
    }

    public String getToken() {
        return token;
    }

    public long getValidateSeconds() {
        return validateSeconds;
    }
}
