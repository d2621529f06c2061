/*
 * Hands each Parcel to PhotoBean's Parcel constructor, which must read fields in the order they
 * were written, and sizes the arrays used for unparceled lists.
 */
package com.obbelix.bangbang.photoselector.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PhotoBeans from a Parcel.
 */
class PhotoBeanCreator implements Parcelable.Creator<PhotoBean> {

    @Override
    public PhotoBean createFromParcel(Parcel in) {
        return new PhotoBean(in);
    }

    @Override
    public PhotoBean[] newArray(int size) {
        return new PhotoBean[size];
    }
}
