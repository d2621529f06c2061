/*
 * Lets Parcel restore ClassicalExerciseResponse: each object is read by the response's Parcel
 * constructor, and newArray returns an array of nulls of the asked size.
 */
package com.obbelix.bangbang.guwen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ClassicalExerciseResponses from a Parcel.
 */
class ClassicalExerciseResponseCreator implements Parcelable.Creator<ClassicalExerciseResponse> {

    @Override
    public ClassicalExerciseResponse createFromParcel(Parcel in) {
        return new ClassicalExerciseResponse(in);
    }

    @Override
    public ClassicalExerciseResponse[] newArray(int size) {
        return new ClassicalExerciseResponse[size];
    }
}
