/*
 * Rebuilds an AppItem through its Parcel constructor and allocates typed AppItem arrays during
 * unmarshalling.
 */
package com.ei.hdrphoto.recommend;

import android.os.Parcel;
import android.os.Parcelable;

final class AppItemCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new AppItem(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AppItem[size];
	}
}
