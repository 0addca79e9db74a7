/*
 * Holds the status code and message shared by the result classes in this package. Subclasses call
 * super(parcel) and super.writeToParcel before their own fields, so these two values always lead
 * the Parcel layout.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResult implements Parcelable {

    public static final int  RESULT_SUCCESS = 1;
    public static final int  RESULT_FAILED = 0;
    public static final int  RESULT_TOKEN_INVALID = -1; //身份认证过期或者失效

    public static final Parcelable.Creator<BaseResult> CREATOR = new BaseResultCreator();

    /**
     * Compared only against RESULT_SUCCESS and RESULT_TOKEN_INVALID; any other value, such as 0 or
     * 5, makes both isSuccess and isTokenInvalid return false.
     */
    protected int result;
    protected String msg;

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so no content flags are reported.
        return 0;
    }

    public BaseResult() {}

    /**
     * Reads the int status first and the message second, the same order writeToParcel uses.
     */
    public BaseResult(final Parcel parcel) {
        result = parcel.readInt();
        msg = parcel.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(result);
        dest.writeString(msg);
    }

    public boolean isSuccess() {
        return RESULT_SUCCESS == result;
    }

    public boolean isTokenInvalid() {
        return RESULT_TOKEN_INVALID == result;
    }

    public int getResult() {
        return result;
    }

    public void setResult(final int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
