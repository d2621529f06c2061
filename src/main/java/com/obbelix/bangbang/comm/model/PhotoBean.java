/*
 * Describes one picked photo by its original path, an optional thumbnail, a checked flag and an
 * index, and can move between Android components as a Parcelable or a Serializable. writeToParcel
 * and the private parcel constructor must handle the fields in the same order: originalPath,
 * thumbnail, checked as one byte, then index. Any change to one of them must be made in the other,
 * or fields read back shifted.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;

import java.io.Serializable;

public class PhotoBean implements Parcelable, Serializable {
    /**
     * Parcelable needs this static CREATOR to rebuild instances; it delegates to the private
     * parcel constructor.
     */
    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        public PhotoBean createFromParcel(Parcel parcel) {
            return new PhotoBean(parcel);
        }

        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
    private boolean checked;
    private int index;
    private String originalPath;
    private String thumbnail;

    public PhotoBean() {
    }

    private PhotoBean(Parcel parcel) {
        boolean booleanValue;
        this.originalPath = parcel.readString();
        this.thumbnail = parcel.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        if (parcel.readByte() != (byte) 0) {
            booleanValue = true;
        } else {
            booleanValue = false;
        }
        this.checked = booleanValue;
        this.index = parcel.readInt();
    }

    /**
     * Leaves thumbnail null, checked false and index 0.
     */
    public PhotoBean(String originalUrl) {
        this.originalPath = originalUrl;
    }

    public PhotoBean(String originalUrl, boolean checked) {
        this.originalPath = originalUrl;
        this.checked = checked;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public int getIndex() {
        return this.index;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the JSON form of the photo. If formatting fails, it prints the stack trace and falls
     * back to Object's class-name-and-hash text.
     */
    public String toString() {
        try {
            return JSONToBeanHandler.toJsonString(this);
        } catch (JSONFormatExcetion e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.originalPath);
        dest.writeString(this.thumbnail);
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeInt(this.index);
    }
}
