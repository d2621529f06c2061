/*
 * Classical word entry made of an int id, a name and a pinyin string. It can travel between
 * components as a Parcel or by Java serialization.
 */
package com.obbelix.bangbang.guwen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 文言词
 */
public class ClassicalWordBean implements Parcelable, Serializable {

    /**
     * Android finds the static field by the exact name CREATOR when it rebuilds this type from a
     * Parcel, so the name must stay.
     */
    public static final Parcelable.Creator<ClassicalWordBean> CREATOR = new ClassicalWordBeanCreator();

    private int id;
    private String name;
    private String pinyin;

    public ClassicalWordBean() {
    }

    public ClassicalWordBean(int id, String name, String pinyin) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
    }

    /**
     * Reads the int id first, then name and pinyin, matching writeToParcel. A change to either
     * order must be made in the other as well.
     */
    ClassicalWordBean(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        pinyin = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(pinyin);
    }
}
