package com.garteno.android.mediachoice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a media bucket, identified by its id.
 *
 */

public class BucketEntry implements Parcelable {

    /**
     * Equality and hashing use only bucketId, so entries with different names or urls count as the
     * same bucket in sets and maps.
     */
    private String bucketName;
    private int bucketId;

    private String bucketUrl =null;


    public BucketEntry(int bucketId, String bucketName,String bucketUrl) {

        this.bucketId = bucketId;
        this.bucketName = ensureNotNull(bucketName);
        // The url may stay null here; getBucketUrl returns an empty string for it, while
        // writeToParcel writes the raw value.
        this.bucketUrl = bucketUrl;

    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in the order writeToParcel writes them: name, id, url. Changing one order
     * without the other mixes up fields.
     */
    protected BucketEntry(Parcel in) {
        bucketName = in.readString();
        bucketId = in.readInt();
        bucketUrl = in.readString();
    }


    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BucketEntry))
            return false;
        BucketEntry other = (BucketEntry) obj;
        return bucketId == other.bucketId;
    }

    /**
     * Gets the name of the bucket
     * @return the bucket's name.
     */
    public String getBucketName() {
        return ensureNotNull(bucketName);
    }

    /**
     * Gets the bucket id
     * @return Returns the bucket id
     */
    public int getBucketId() {
        return bucketId;
    }

    /**
     * Gets bucket url
     *
     * @return the bucket url
     */
    public String getBucketUrl() {
        return ensureNotNull(bucketUrl);
    }

    /**
     * Sets the name of the bucket
     * @param bucketName
     */
    public void setBucketName(String bucketName) {
        // Unlike the constructor, null is stored as given; getBucketName still returns an empty
        // string for it.
        this.bucketName = bucketName;
    }

    /**
     * Sets the bucket id
     * @param bucketId
     */
    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * Sets the bucket url
     */
    public void setBucketUrl (String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketName);
        dest.writeInt(bucketId);
        dest.writeString(bucketUrl);
    }

    public static final Creator<BucketEntry> CREATOR = new Creator<BucketEntry>() {
        @Override
        public BucketEntry createFromParcel(Parcel in) {
            return new BucketEntry(in);
        }

        @Override
        public BucketEntry[] newArray(int size) {
            return new BucketEntry[size];
        }
    };

    private static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }
}
