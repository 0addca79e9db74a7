package com.ei.hdrphoto.receiver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message from the push-message server (the JSON object under "message"). type tells what a
 * tap on its notification does: 1 nothing (text only), 2 open url, 3 open the app; interval is the
 * number of seconds until the next pull.
 */
public class PushMessage implements Parcelable {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_URL = 2;
	public static final int TYPE_LAUNCH_APP = 3;

	public static final Parcelable.Creator<PushMessage> CREATOR = new PushMessageCreator();

	protected String id;
	protected String content;
	protected String url;
	protected int type;
	protected int interval;

	public PushMessage() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public PushMessage(Parcel in) {
		id = in.readString();
		content = in.readString();
		url = in.readString();
		type = in.readInt();
		interval = in.readInt();
	}

	/**
	 * Order must match the Parcel constructor: three strings, then type and interval.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(content);
		dest.writeString(url);
		dest.writeInt(type);
		dest.writeInt(interval);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * A type outside 1..3 makes isText, isUrl and isLaunchApp all false.
	 */
	public boolean isText() {
		return TYPE_TEXT == type;
	}

	public boolean isUrl() {
		return TYPE_URL == type;
	}

	public boolean isLaunchApp() {
		return TYPE_LAUNCH_APP == type;
	}
}
