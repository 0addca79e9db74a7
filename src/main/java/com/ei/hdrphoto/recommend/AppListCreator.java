/*
 * Rebuilds an AppList through its Parcel constructor and allocates typed AppList arrays during
 * unmarshalling.
 */
package com.ei.hdrphoto.recommend;

import android.os.Parcel;
import android.os.Parcelable;

final class AppListCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new AppList(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AppList[size];
	}
}
