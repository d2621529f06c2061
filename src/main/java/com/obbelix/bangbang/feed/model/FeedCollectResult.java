/*
 * Holds one favorite record and lets it travel in a Parcel. The record has a favorite id, a
 * creation timestamp, an index and an aid. writeToParcel and the private Parcel constructor must
 * keep the same field order: string, long, int, string. If the order drifts, every field read
 * after the change comes back shifted.
 */
package com.obbelix.bangbang.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 收藏Feed回复相关
 */
public class FeedCollectResult extends BBObject implements Parcelable {
    private String favId;
    private long createTime; // 创建时间,时间戳
    private int index;
    private String aid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(favId);
        dest.writeLong(createTime);
        dest.writeInt(index);
        dest.writeString(aid);
    }

    /**
     * The raw Creator returns Object. Its typed helpers build one record from a Parcel, or an
     * empty array of the requested size.
     */
    public static final Creator<FeedCollectResult> CREATOR = new Creator() {
        public FeedCollectResult createFromParcelInternal(Parcel in) {
            return new FeedCollectResult(in);
        }

        public FeedCollectResult[] createArrayInternal(int size) {
            return new FeedCollectResult[size];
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

    /**
     * Reads favId, createTime, index and aid in exactly the order writeToParcel wrote them.
     */
    private FeedCollectResult(Parcel in) {
        favId = in.readString();
        createTime = in.readLong();
        index = in.readInt();
        aid = in.readString();
    }

    public String getAid() {
        return aid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFavId() {
        return favId;
    }

    public int getIndex() {
        return index;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Builds an empty record that callers then fill through the setters.
     */
    public FeedCollectResult() {
    }
}
