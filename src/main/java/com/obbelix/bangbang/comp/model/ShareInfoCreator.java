/*
 * Parcelable creator for ShareInfo: ShareInfo's Parcel constructor reads each record back, and
 * newArray only sizes an empty array.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ShareInfos from a Parcel.
 */
class ShareInfoCreator implements Parcelable.Creator<ShareInfo> {

    @Override
    public ShareInfo createFromParcel(Parcel in) {
        return new ShareInfo(in);
    }

    @Override
    public ShareInfo[] newArray(int size) {
        return new ShareInfo[size];
    }
}
