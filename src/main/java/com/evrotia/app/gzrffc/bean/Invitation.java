/*
 * Parcelable record of one invitation. Outside this class it can only be built through CREATOR
 * from a Parcel. The private constructor must read Id, FriendId, FriendName, FriendHead and
 * Content in the same order writeToParcel writes them.
 */
package com.evrotia.app.gzrffc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友邀请，经广播在组件间传递
 */
public class Invitation implements Parcelable {
	public long Id;
	public long FriendId;
	public String FriendName;
	public String FriendHead;
	public String Content;

	private Invitation(Parcel in) {
		Id = in.readLong();
		FriendId = in.readLong();
		FriendName = in.readString();
		FriendHead = in.readString();
		Content = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(Id);
		dest.writeLong(FriendId);
		dest.writeString(FriendName);
		dest.writeString(FriendHead);
		dest.writeString(Content);
	}

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
		@Override
		public Invitation createFromParcel(Parcel in) {
			return new Invitation(in);
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};
}
