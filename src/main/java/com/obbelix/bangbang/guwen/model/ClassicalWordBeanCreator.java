/*
 * Lets Parcel restore ClassicalWordBean: each object comes from the bean's Parcel constructor, and
 * newArray returns an array of nulls of the asked size.
 */
package com.obbelix.bangbang.guwen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ClassicalWordBeans from a Parcel.
 */
class ClassicalWordBeanCreator implements Parcelable.Creator<ClassicalWordBean> {

    @Override
    public ClassicalWordBean createFromParcel(Parcel in) {
        return new ClassicalWordBean(in);
    }

    @Override
    public ClassicalWordBean[] newArray(int size) {
        return new ClassicalWordBean[size];
    }
}
