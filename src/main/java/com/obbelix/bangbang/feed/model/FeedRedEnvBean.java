/*
 * Carries the cash red envelope settings for the feed list. It holds an int flag saying whether
 * the flow is on, an image address and the flow address, each with a plain getter and setter.
 */
package com.obbelix.bangbang.feed.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * Feed列表现金红包配置信息
 */
public class FeedRedEnvBean extends BBObject {

    private int enabled; //是否开启流程
    private String img; //图片地址
    private String url; //流程地址

    public int getEnabled() {
        return enabled;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
