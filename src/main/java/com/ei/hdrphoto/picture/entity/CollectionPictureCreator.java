/*
 * Parcelable creator that builds CollectionPicture objects through the CollectionPicture(Parcel)
 * constructor and allocates CollectionPicture arrays of any size.
 */
package com.ei.hdrphoto.picture.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CollectionPictureCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new CollectionPicture(parcel);
	}

	@Override
	public final Object[] newArray(int i) {
		return new CollectionPicture[i];
	}
}
