/*
 * Carries the title, content, image url and share url of one share entry, and can be passed as a
 * Parcelable or a Serializable.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShareListItem implements Parcelable, Serializable {
    /**
     * Parcelable needs this static CREATOR; it rebuilds items through the protected parcel
     * constructor.
     */
    public static final Creator<ShareListItem> CREATOR = new Creator<ShareListItem>() {
        public ShareListItem createFromParcel(Parcel in) {
            return new ShareListItem(in);
        }

        public ShareListItem[] newArray(int size) {
            return new ShareListItem[size];
        }
    };
    private String content;
    private String imgUrl;
    private String shareUrl;
    private String title;

    public ShareListItem() {
    }

    /**
     * Reads in the order writeToParcel writes: title, content, imgUrl, shareUrl. Swapping two of
     * these lines would silently exchange their values. The constructor is protected, so
     * subclasses can reuse it.
     */
    protected ShareListItem(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.imgUrl = in.readString();
        this.shareUrl = in.readString();
    }

    /**
     * Returns 0 because only strings go into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return this.content;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes in the order the parcel constructor reads; keep both in step.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.imgUrl);
        dest.writeString(this.shareUrl);
    }
}
