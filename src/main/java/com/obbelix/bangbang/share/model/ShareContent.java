/*
 * A value holder passed to a ShareAction's launch that describes what to share: a title, a remote
 * image URL, a local image path, a description, a link and an optional thumbnail. The constructors
 * chain, each one adding a field. extra is the only field with a setter. WechatShareAction prefers
 * imageUrl over localPath when it picks a thumbnail.
 */
package com.obbelix.bangbang.share.model;

import android.graphics.Bitmap;

/**
 * 分享内容快照，用于传递分享内容
 *
 */
public class ShareContent {

    private String title;
    private String imageUrl;
    private String localPath;
    private String description;
    private String url;
    private String extra;

    /**
     * Held exactly as given; nothing here copies or recycles it.
     */
    private Bitmap thumbnail;

    public ShareContent() {
    }

    /**
     * The term parameter becomes the title; url, extra and thumbnail stay null.
     */
    public ShareContent(String term, String imgUrl, String imgLocalPath, String desc) {
        this.title = term;
        this.localPath = imgLocalPath;
        this.imageUrl = imgUrl;
        this.description = desc;
    }

    public ShareContent(String term, String imgUrl, String imgLocalPath, String desc, String url) {
        this(term, imgUrl, imgLocalPath, desc);
        this.url = url;
    }

    public ShareContent(String term, String imgUrl, String imgLocalPath, String desc, String url,
                        Bitmap thumbnail) {
        this(term, imgUrl, imgLocalPath, desc, url);
        this.thumbnail = thumbnail;
    }

    public String getTitle() { return title; }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

}
