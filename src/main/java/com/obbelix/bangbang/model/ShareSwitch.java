/*
 * Holds switches and text for sharing: online flags for general, QQ and WeChat rebate-mall
 * sharing, the QQ and WeChat share texts, and an image. The flags are ints returned as they are,
 * so callers decide which value means on.
 */
package com.obbelix.bangbang.model;

/**
 * 
 * 分享开关和文案
 * 
 */
public class ShareSwitch extends BBObject {

    private static final long serialVersionUID = -1173843631734307395L;

    // 分享开关线上
    private int shareOnline;
    // QQ返利商城分享开关线上
    private int qqOnline;

    // 微信返利商城分享开关线上
    private int wxOnline;

    // qq返利商城分享文案
    private String qqText;

    // 微信返利商城分享文案
    private String wxText;

    private String img;

    public int getQqOnline() {
        return qqOnline;
    }

    public int getWxOnline() {
        return wxOnline;
    }

    public String getQqText() {
        return qqText;
    }

    public String getWxText() {
        return wxText;
    }

    public String getImg() {
        return img;
    }

}
