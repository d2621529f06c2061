/*
 * Parcelable creator for EssayDetailBean: the bean's Parcel constructor reads each record back,
 * and newArray only sizes an empty array for the framework.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds EssayDetailBeans from a Parcel.
 */
class EssayDetailBeanCreator implements Parcelable.Creator<EssayDetailBean> {

    @Override
    public EssayDetailBean createFromParcel(Parcel in) {
        return new EssayDetailBean(in);
    }

    @Override
    public EssayDetailBean[] newArray(int size) {
        return new EssayDetailBean[size];
    }
}
