/*
 * Holds one ShareListItem for each of the qq, qzone, friendCircle and weixin share channels. It
 * can cross Android component boundaries as a Parcelable or be stored through Java serialization.
 * Each item is written with writeSerializable and read back with readSerializable plus a cast, so
 * ShareListItem has to be Serializable and the read order must match the write order.
 */
package com.obbelix.bangbang.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.comm.model.ShareListItem;

import java.io.Serializable;

/**
 * @Description 分享列表配置实体类.
 */

public class ShareListBean implements Parcelable, Serializable {

    /**
     * Any of these four may be null, and a null item comes back from the parcel as null.
     */
    private ShareListItem qq;
    private ShareListItem qzone;
    private ShareListItem friendCircle;
    private ShareListItem weixin;

    public ShareListBean() {
    }

    /**
     * Reads qq, qzone, friendCircle and weixin in that order, mirroring writeToParcel. Changing
     * one side without the other swaps channels.
     */
    protected ShareListBean(Parcel in) {
        qq = (ShareListItem) in.readSerializable();
        qzone = (ShareListItem) in.readSerializable();
        friendCircle = (ShareListItem) in.readSerializable();
        weixin = (ShareListItem) in.readSerializable();
    }

    /**
     * Android looks up this static CREATOR by name when unparcelling.
     */
    public static final Parcelable.Creator<ShareListBean> CREATOR
            = new ShareListBeanCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(qq);
        dest.writeSerializable(qzone);
        dest.writeSerializable(friendCircle);
        dest.writeSerializable(weixin);
    }

    public ShareListItem getFriendCircle() {
        return friendCircle;
    }

    public ShareListItem getQq() {
        return qq;
    }

    public ShareListItem getQzone() {
        return qzone;
    }

    public ShareListItem getWeixin() {
        return weixin;
    }

    public void setFriendCircle(ShareListItem friendCircle) {
        this.friendCircle = friendCircle;
    }

    public void setQq(ShareListItem qq) {
        this.qq = qq;
    }

    public void setQzone(ShareListItem qzone) {
        this.qzone = qzone;
    }

    public void setWeixin(ShareListItem weixin) {
        this.weixin = weixin;
    }

    /**
     * Builds instances through the Parcel constructor and allocates arrays of nulls for newArray.
     */
    private static class ShareListBeanCreator implements Parcelable.Creator<ShareListBean> {
        @Override
        public ShareListBean createFromParcel(Parcel in) {
            return new ShareListBean(in);
        }

        @Override
        public ShareListBean[] newArray(int size) {
            return new ShareListBean[size];
        }
    }

}
