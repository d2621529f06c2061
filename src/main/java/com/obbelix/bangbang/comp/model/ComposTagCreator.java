/*
 * Parcelable creator for ComposTag: ComposTag's Parcel constructor reads each record back, and
 * newArray only sizes an empty array of that length.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ComposTags from a Parcel.
 */
class ComposTagCreator implements Parcelable.Creator<ComposTag> {

    @Override
    public ComposTag createFromParcel(Parcel in) {
        return new ComposTag(in);
    }

    @Override
    public ComposTag[] newArray(int size) {
        return new ComposTag[size];
    }
}
