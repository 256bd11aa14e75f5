/*
 * Rebuilds a PhotoItem from a Parcel through its Parcel constructor and allocates typed arrays for
 * Parcelable arrays.
 */
package com.melritix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原PhotoItem：按writeToParcel写入的顺序（imageUri, date）读回
 */
public class PhotoItemCreator implements Parcelable.Creator<PhotoItem> {

    @Override
    public PhotoItem createFromParcel(Parcel in) {
        return new PhotoItem(in);
    }

    @Override
    public PhotoItem[] newArray(int size) {
        // Every element of the returned array starts as null.
        return new PhotoItem[size];
    }
}
