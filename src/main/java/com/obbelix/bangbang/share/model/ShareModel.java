/*
 * Plain holder of a share's seven fields, with getters and setters plus extra setters that write
 * the same fields under older names. It can travel to another screen by Java serialization or as a
 * Parcelable. The parcel form writes the fields in a fixed order, and createFromParcel reads them
 * back in that same order.
 */
package com.obbelix.bangbang.share.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * What a page shares: title, text, link and picture, and the channels it may go to as a bit mask
 * (1 QQ, 2 Qzone, 4 WeChat, 8 timeline, 16 SMS, 32 Weibo). Web pages hand it over as JSON, pages
 * in a Bundle.
 */
public class ShareModel implements Serializable, Parcelable {
    /**
     * A fixed serial version keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 3184722307617512401L;
    private String title;
    private String content;
    private String shareUrl;
    private String imgUrl;
    /**
     * For example, 1 | 4 = 5 allows QQ and WeChat only.
     */
    private int channel;
    // Where the share starts from, e.g. 1000 for an activity page.
    private int srcType;
    private String actId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    // The same fields under the names that the older screens use.
    public void setShareType(int channel) {
        // This writes the whole mask, so it replaces any earlier value rather than adding a bit.
        this.channel = channel;
    }

    public void setImageUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareFrom(int srcType) {
        this.srcType = srcType;
    }

    /**
     * setShareFrom and setSource both write srcType, so the later call wins.
     */
    public void setSource(int srcType) {
        this.srcType = srcType;
    }

    public void setActivityId(String actId) {
        this.actId = actId;
    }

    public static final Parcelable.Creator<ShareModel> CREATOR = new Parcelable.Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel in) {
            // The reads must mirror writeToParcel exactly: title, content, shareUrl, imgUrl,
            // channel, srcType, actId. A new field must go at the same place in both methods, or
            // every later value is read from the wrong slot.
            ShareModel model = new ShareModel();
            model.title = in.readString();
            model.content = in.readString();
            model.shareUrl = in.readString();
            model.imgUrl = in.readString();
            model.channel = in.readInt();
            model.srcType = in.readInt();
            model.actId = in.readString();
            return model;
        }

        @Override
        public ShareModel[] newArray(int size) {
            return new ShareModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null, so unset text fields come back as null.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(shareUrl);
        dest.writeString(imgUrl);
        dest.writeInt(channel);
        dest.writeInt(srcType);
        dest.writeString(actId);
    }
}
