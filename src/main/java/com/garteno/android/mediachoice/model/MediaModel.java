package com.garteno.android.mediachoice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video file of a bucket: its path, whether it is selected, and for videos the
 * formatted duration.
 */
public class MediaModel implements Parcelable {

    private String url;
    private boolean selected;
    private String duration;

    public MediaModel(String url, boolean selected) {
        this(url, selected, null);
    }

    public MediaModel(String url, boolean selected, String duration) {
        this.url = url;
        this.selected = selected;
        this.duration = duration;
    }

    /**
     * Fields are read in the order writeToParcel writes them: url, selected, duration.
     */
    protected MediaModel(Parcel in) {
        url = in.readString();
        selected = in.readByte() != 0;
        duration = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Two models are the same file when their paths match, so a model read back from a parcel is
     * found in the list it was taken from.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaModel))
            return false;
        MediaModel other = (MediaModel) obj;
        return url == null ? other.url == null : url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(duration);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
