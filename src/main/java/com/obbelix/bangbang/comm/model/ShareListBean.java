/*
 * Holds share items for four channels, qq, qzone, friendCircle and weixin, and can be parceled or
 * serialized. writeToParcel writes each item with writeSerializable in that fixed order. The
 * Parcel constructor reads them back in the same order and casts each to ShareListItem, and a null
 * item is written as null and comes back null. LiveFeedResponse stores one of these as shareList.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShareListBean implements Parcelable, Serializable {
    private ShareListItem qq;
    private ShareListItem qzone;
    private ShareListItem friendCircle;
    private ShareListItem weixin;

    public ShareListBean() {
    }

    public ShareListItem getFriendCircle() {
        return friendCircle;
    }

    public void setFriendCircle(ShareListItem friendCircle) {
        this.friendCircle = friendCircle;
    }

    public ShareListItem getQq() {
        return qq;
    }

    public void setQq(ShareListItem qq) {
        this.qq = qq;
    }

    public ShareListItem getQzone() {
        return qzone;
    }

    public void setQzone(ShareListItem qzone) {
        this.qzone = qzone;
    }

    public ShareListItem getWeixin() {
        return weixin;
    }

    public void setWeixin(ShareListItem weixin) {
        this.weixin = weixin;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Items go through Java serialization inside the Parcel, so ShareListItem has to be
        // Serializable. Keep this order in step with the constructor below.
        dest.writeSerializable(this.qq);
        dest.writeSerializable(this.qzone);
        dest.writeSerializable(this.friendCircle);
        dest.writeSerializable(this.weixin);
    }

    protected ShareListBean(Parcel in) {
        this.qq = (ShareListItem) in.readSerializable();
        this.qzone = (ShareListItem) in.readSerializable();
        this.friendCircle = (ShareListItem) in.readSerializable();
        this.weixin = (ShareListItem) in.readSerializable();
    }

    public static final Parcelable.Creator<ShareListBean> CREATOR = new Parcelable.Creator<ShareListBean>() {
        @Override
        public ShareListBean createFromParcel(Parcel source) {
            return new ShareListBean(source);
        }

        @Override
        public ShareListBean[] newArray(int size) {
            return new ShareListBean[size];
        }
    };
}
