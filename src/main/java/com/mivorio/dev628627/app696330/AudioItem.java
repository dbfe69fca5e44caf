/*
 * A plain mutable holder of four strings, any of which may be null, passed between components as a
 * Parcelable.
 */
package com.mivorio.dev628627.app696330;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry. trackType is TRACK_STREAM or TRACK_FILE.
 */
public class AudioItem implements Parcelable {

	public static final String TRACK_STREAM = "stream", TRACK_FILE = "file";

	public String title;
	public String description;
	public String url;
	public String trackType;

	public AudioItem(String title, String description, String url, String trackType) {
		this.title = title;
		this.description = description;
		this.url = url;
		this.trackType = trackType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The four strings go out in constructor order. createFromParcel relies on Java evaluating
		// arguments left to right to read them back in that same order.
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeString(trackType);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
