/*
 * Rebuilds a PushMessage through its Parcel constructor and allocates typed PushMessage arrays
 * during Parcelable unmarshalling.
 */
package com.ei.hdrphoto.receiver;

import android.os.Parcel;
import android.os.Parcelable;

final class PushMessageCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new PushMessage(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new PushMessage[size];
	}
}
