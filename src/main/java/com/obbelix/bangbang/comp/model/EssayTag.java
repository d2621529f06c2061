/*
 * Wraps a single tag string that can be sent in a Parcel or serialized. CREATOR rebuilds it
 * through the no-argument constructor and sets the one string that writeToParcel wrote.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One tag of an essay.
 */
public class EssayTag implements Parcelable, Serializable {
    /**
     * Fixed so serialized tags still read back after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private String tag;

    public static final Parcelable.Creator<EssayTag> CREATOR = new Parcelable.Creator<EssayTag>() {
        @Override
        public EssayTag createFromParcel(Parcel in) {
            EssayTag essayTag = new EssayTag();
            essayTag.tag = in.readString();
            return essayTag;
        }

        @Override
        public EssayTag[] newArray(int size) {
            return new EssayTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
    }
}
