/*
 * Holds an upload's status result along with the returned file id and type string. Both strings
 * follow the inherited status code and message in the Parcel, and toString prints all four values
 * for logging or debugging.
 */
package com.ei.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadPhotoResult extends BaseResult {

    public static final Parcelable.Creator<UploadPhotoResult> CREATOR = new UploadPhotoResultCreator();

    /**
     * These fields carry no SerializedName, so under Gson's default naming their JSON keys are the
     * field names themselves.
     */
    private String fileid;
    private String minitype;

    public UploadPhotoResult() {}

    /**
     * After the base fields, fileid is read before minitype, the order writeToParcel writes them
     * in.
     */
    public UploadPhotoResult(final Parcel parcel) {
        super(parcel);
        fileid = parcel.readString();
        minitype = parcel.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fileid);
        dest.writeString(minitype);
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(final String fileid) {
        this.fileid = fileid;
    }

    public String getMinitype() {
        return minitype;
    }

    public void setMinitype(String minitype) {
        this.minitype = minitype;
    }

    @Override
    public String toString() {
        return "UploadPhotoResult [fileid=" + fileid + ", minitype=" + minitype + ", result=" + result + ", msg=" + msg + "]";
    }
}
