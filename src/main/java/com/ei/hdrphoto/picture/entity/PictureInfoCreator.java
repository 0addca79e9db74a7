/*
 * Backs PictureInfo.CREATOR: it builds each PictureInfo through its Parcel constructor and
 * allocates PictureInfo arrays.
 */
package com.ei.hdrphoto.picture.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class PictureInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new PictureInfo(parcel);
	}

	@Override
	public final Object[] newArray(int i) {
		return new PictureInfo[i];
	}
}
