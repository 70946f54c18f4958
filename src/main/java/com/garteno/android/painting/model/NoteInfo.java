package com.garteno.android.painting.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of the painter, returned to the caller under "r". Holds the path of the saved file.
 */
public class NoteInfo implements Parcelable {

	private String filePath;

	public NoteInfo() {
	}

	protected NoteInfo(Parcel in) {
		filePath = in.readString();
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
	}

	public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
		@Override
		public NoteInfo createFromParcel(Parcel in) {
			return new NoteInfo(in);
		}

		@Override
		public NoteInfo[] newArray(int size) {
			return new NoteInfo[size];
		}
	};
}
