/*
 * Stand-in for the TV player SDK's MediaBean: one playable item, handed to the player in an Intent.
 */
package com.huan.edu.tvplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one playable item through a Parcel, writing and then reading id, name, playUrl and isBuy
 * in the same fixed order.
 */
public class MediaBean implements Parcelable {
	public String id;
	public String name;
	public String playUrl;
	public String isBuy;

	public MediaBean() {
	}

	private MediaBean(Parcel in) {
		id = in.readString();
		name = in.readString();
		playUrl = in.readString();
		isBuy = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(playUrl);
		out.writeString(isBuy);
	}

	public static final Parcelable.Creator<MediaBean> CREATOR = new Parcelable.Creator<MediaBean>() {
		@Override
		public MediaBean createFromParcel(Parcel in) {
			return new MediaBean(in);
		}

		@Override
		public MediaBean[] newArray(int size) {
			return new MediaBean[size];
		}
	};
}
