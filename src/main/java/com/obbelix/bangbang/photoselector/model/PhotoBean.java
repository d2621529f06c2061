/*
 * Holds one selectable photo as a path, a thumbnail path, a checked flag and an int index. It can
 * be passed between Android components as a Parcelable or Java-serialized, and toString renders it
 * as JSON.
 */
package com.obbelix.bangbang.photoselector.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JsonUtils;

import java.io.Serializable;

public class PhotoBean implements Parcelable, Serializable {
    /**
     * Parcelable requires this static CREATOR field, and unparceling goes through the
     * PhotoBeanCreator instance it holds.
     */
    public static final Creator<PhotoBean> CREATOR = new PhotoBeanCreator();

    private String originalPath;
    private String thumbnail;
    private boolean checked;
    private int index;

    public PhotoBean() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: path, thumbnail, checked byte,
     * index. Reordering either side would put values into the wrong fields.
     */
    PhotoBean(Parcel in) {
        originalPath = in.readString();
        thumbnail = in.readString();
        checked = in.readByte() != 0;
        index = in.readInt();
    }

    public PhotoBean(String originalPath) {
        this.originalPath = originalPath;
    }

    public PhotoBean(String path, boolean checked) {
        this.originalPath = path;
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIndex() {
        return index;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isChecked() {
        return checked;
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

    @Override
    public String toString() {
        String json;
        try {
            json = JsonUtils.toJson(this);
        } catch (JSONFormatExcetion e) {
            e.printStackTrace();
            // When JSON conversion throws, it falls back to Object.toString, so a conversion
            // failure still yields a string.
            json = super.toString();
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalPath);
        dest.writeString(thumbnail);
        // checked is written as byte 1 or 0, and the Parcel constructor reads any nonzero byte as
        // true.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(index);
    }

}
