/*
 * Lets Parcel restore ClassicalExerciseBean: each object comes from the bean's Parcel constructor,
 * and newArray returns an array of nulls of the asked size.
 */
package com.obbelix.bangbang.guwen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ClassicalExerciseBeans from a Parcel.
 */
class ClassicalExerciseBeanCreator implements Parcelable.Creator<ClassicalExerciseBean> {

    @Override
    public ClassicalExerciseBean createFromParcel(Parcel in) {
        return new ClassicalExerciseBean(in);
    }

    @Override
    public ClassicalExerciseBean[] newArray(int size) {
        return new ClassicalExerciseBean[size];
    }
}
