package com.obbelix.bangbang.share.model;

import java.io.Serializable;

/**
 * What a page shares: title, text, link and picture, and the channels it may go to as a bit mask
 * (1 QQ, 2 Qzone, 4 WeChat, 8 timeline, 16 SMS, 32 Weibo). Web pages hand it over as JSON.
 */
public class ShareModel implements Serializable {
    private static final long serialVersionUID = 3184722307617512401L;
    private String title;
    private String content;
    private String shareUrl;
    private String imgUrl;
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

    public void setSource(int srcType) {
        this.srcType = srcType;
    }

    public void setActivityId(String actId) {
        this.actId = actId;
    }
}
