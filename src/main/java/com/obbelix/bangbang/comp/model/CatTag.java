/*
 * Holds one composition category as an id and a name and carries it between screens either as a
 * Parcelable or as a Serializable. The Parcelable path writes and reads the two strings in the
 * same order, id then name.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A composition category (id and name) that a section of the composition pages filters by.
 */
public class CatTag implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    /**
     * Reads in the order writeToParcel writes, id then name; changing the order on one side alone
     * would swap the two fields.
     */
    public static final Parcelable.Creator<CatTag> CREATOR = new Parcelable.Creator<CatTag>() {
        @Override
        public CatTag createFromParcel(Parcel in) {
            CatTag tag = new CatTag();
            tag.id = in.readString();
            tag.name = in.readString();
            return tag;
        }

        @Override
        public CatTag[] newArray(int size) {
            return new CatTag[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
