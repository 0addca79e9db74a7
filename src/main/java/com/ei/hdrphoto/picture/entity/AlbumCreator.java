/*
 * Parcelable creator that builds Album objects through the Album(Parcel) constructor and allocates
 * Album arrays.
 */
package com.ei.hdrphoto.picture.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AlbumCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Album(parcel);
	}

	@Override
	public final Object[] newArray(int i) {
		return new Album[i];
	}
}
