/*
 * Holds one photo's URI and timestamp together with upload, selection and display-date fields, can
 * be passed in a Parcel, and sorts newest first.
 */
package com.melritix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片
 *
 */
public class PhotoItem implements Parcelable, Comparable<PhotoItem> {

    private String imageUri;
    private long date;

    private boolean uploaded;

    private String dateStr;

    private boolean checked;

    public PhotoItem(String imageUri, long date) {
        super();
        this.imageUri = imageUri;
        this.date = date;
        this.uploaded = false;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only imageUri and date are written, in this order, which the Parcel constructor reads
        // back in the same order; uploaded, checked and dateStr come back as false, false and
        // null.
        dest.writeString(imageUri);
        dest.writeLong(date);
    }

    public PhotoItem(Parcel in) {
        imageUri = in.readString();
        date = in.readLong();
    }

    public static final Parcelable.Creator<PhotoItem> CREATOR = new PhotoItemCreator();

    @Override
    public int compareTo(PhotoItem another) {
        if (another == null) {
            return 1;
        } else {
            // Descending by date with the difference divided by 1000: this at 5000 and another at
            // 3500 gives (3500 - 5000) / 1000 = -1, so this sorts first; dates less than 1000
            // apart compare equal. A null argument gives 1.
            return (int) ((another.getDate() - this.date) / 1000);
        }
    }
}
