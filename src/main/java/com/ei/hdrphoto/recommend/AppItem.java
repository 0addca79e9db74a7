package com.ei.hdrphoto.recommend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recommended app from the server's "appLists": its id (sent back in the click report), name,
 * description, icon URL and the URL that opens or downloads it.
 */
public class AppItem implements Parcelable {

	public static final Parcelable.Creator<AppItem> CREATOR = new AppItemCreator();

	protected String appId;
	protected String appName;
	protected String appDesc;
	protected String appImgUrl;
	protected String appUrl;

	public AppItem() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public AppItem(Parcel in) {
		appId = in.readString();
		appName = in.readString();
		appDesc = in.readString();
		appImgUrl = in.readString();
		appUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor. All five fields are strings, so a swapped pair
		// would not fail but would silently exchange values.
		dest.writeString(appId);
		dest.writeString(appName);
		dest.writeString(appDesc);
		dest.writeString(appImgUrl);
		dest.writeString(appUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public String getAppImgUrl() {
		return appImgUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
