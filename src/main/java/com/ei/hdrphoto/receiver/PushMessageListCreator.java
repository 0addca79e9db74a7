/*
 * Rebuilds a PushMessageList through its Parcel constructor and allocates typed arrays during
 * Parcelable unmarshalling.
 */
package com.ei.hdrphoto.receiver;

import android.os.Parcel;
import android.os.Parcelable;

final class PushMessageListCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new PushMessageList(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new PushMessageList[size];
	}
}
