/*
 * Holds whether a label is shown and its header text, and lets both travel in a Parcel. A new
 * instance starts hidden, with empty text. The flag is stored as an int, but callers read and set
 * it as a boolean.
 */
package com.obbelix.bangbang.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 是否显示标识
 */
public class LiveFeedSealConfig extends BBObject implements Parcelable {
    private int isShow = 0;                 // 是否显示，1为显示
    private String content = "";            // 标头字段

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes isShow as an int, then content. The Parcel constructor reads them back in this
        // same order.
        dest.writeInt(this.isShow);
        dest.writeString(this.content);
    }

    public static final Creator<LiveFeedSealConfig> CREATOR = new Creator() {
        public LiveFeedSealConfig createFromParcelInternal(Parcel source) {
            return new LiveFeedSealConfig(source);
        }

        public LiveFeedSealConfig[] createArrayInternal(int size) {
            return new LiveFeedSealConfig[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createFromParcelInternal(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArrayInternal(size);
        }
    };

    public LiveFeedSealConfig() {
    }

    private LiveFeedSealConfig(Parcel in) {
        this.isShow = in.readInt();
        this.content = in.readString();
    }

    /**
     * Only the value 1 counts as shown; 0 or any other number gives false.
     */
    public boolean getIsShow() {
        return isShow == 1;
    }

    public String getContent() {
        return content;
    }

    /**
     * true stores 1 and false stores 0, matching the check in getIsShow.
     */
    public void setIsShow(boolean show) {
        this.isShow = show ? 1 : 0;
    }
}
