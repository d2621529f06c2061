/*
 * Parcelable creator for Clip: Clip's Parcel constructor reads each record back, and newArray only
 * sizes an empty array.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Clips from a Parcel.
 */
class ClipCreator implements Parcelable.Creator<Clip> {

    @Override
    public Clip createFromParcel(Parcel in) {
        return new Clip(in);
    }

    @Override
    public Clip[] newArray(int size) {
        return new Clip[size];
    }
}
