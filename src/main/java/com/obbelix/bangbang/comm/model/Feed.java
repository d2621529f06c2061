/*
 * The ordinary history entry, so getType is always TYPE_NORMAL_FEED. The generic accessors that
 * BaseFeed asks for map onto this class's own fields: the image path is img and the status text is
 * statsDsc, so either setter pair changes the same value. The subject colour and name are looked
 * up in ImageArgUtils from the inherited subject field.
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.bangbang.common.ImageArgUtils;

/**
 * A searched question: its image, text and answer status. Until its image is uploaded it stays
 * marked as needing upload.
 */
public class Feed extends BaseFeed {
    private static final long serialVersionUID = 1555118158659878950L;
    private String img;// 图片地址
    private String text;// 文字描述
    private String stats;// 信息的状态
    private String statsDsc;// 状态描述
    /**
     * Starts false and changes only through setNeedUpload.
     */
    private boolean needUpload;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public String getStatsDsc() {
        return statsDsc;
    }

    public void setStatsDsc(String statsDsc) {
        this.statsDsc = statsDsc;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    @Override
    public String getImagePath() {
        return img;
    }

    @Override
    public void setImagePath(String imagePath) {
        this.img = imagePath;
    }

    @Override
    public String getStatusText() {
        // The description, not the raw stats value, is what serves as the status text.
        return statsDsc;
    }

    @Override
    public void setStatusText(String statusText) {
        this.statsDsc = statusText;
    }

    @Override
    public int getSubjectColor() {
        // subject is inherited and stays SUBJECT_UNKNOWN until setSubject is called; the same
        // value feeds getSubjectName below.
        return ImageArgUtils.getSubjectColor(subject, true);
    }

    @Override
    public String getSubjectName() {
        return ImageArgUtils.getSubjectName(subject, true);
    }

    @Override
    public int getType() {
        return TYPE_NORMAL_FEED;
    }
}
