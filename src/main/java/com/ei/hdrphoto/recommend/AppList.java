/*
 * Wraps the app-recommendation response. Gson fills apps from the JSON field "appLists", and
 * parceling writes the base fields first and then the list as typed AppItems.
 */
package com.ei.hdrphoto.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import com.ei.share.entity.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppList extends BaseResult {
	@SerializedName("appLists")
	protected List<AppItem> apps;

	public AppList() {

	}

	public AppList(Parcel in) {
		super(in);
		// readTypedList fills a list it is given, so an empty one is created first.
		apps = new ArrayList<AppItem>();
		in.readTypedList(apps, AppItem.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(apps);
	}

	public List<AppItem> getApps() {
		return apps;
	}

	public void setApps(List<AppItem> apps) {
		this.apps = apps;
	}

	public static final Parcelable.Creator<AppList> CREATOR = new AppListCreator();


}
