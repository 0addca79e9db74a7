/*
 * Wraps the push endpoint's response. Gson fills pushMessage from the JSON field "message", and
 * parceling carries it after the BaseResult fields.
 */
package com.ei.hdrphoto.receiver;

import android.os.Parcel;
import android.os.Parcelable;

import com.ei.share.entity.BaseResult;
import com.google.gson.annotations.SerializedName;

class PushMessageList extends BaseResult {
	@SerializedName("message")
	protected PushMessage pushMessage;

	public PushMessageList() {
	}

	/**
	 * Reads in the same order that writeToParcel writes: the base fields first, then the message.
	 */
	public PushMessageList(Parcel in) {
		super(in);
		pushMessage = in.readParcelable(PushMessage.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(pushMessage, flags);
	}

	public static final Parcelable.Creator<PushMessageList> CREATOR = new PushMessageListCreator();

	public PushMessage getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(PushMessage pushMessage) {
		this.pushMessage = pushMessage;
	}
}
