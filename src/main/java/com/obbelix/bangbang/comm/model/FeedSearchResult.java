/*
 * Holds one search hit: the question id, image URL, answer list, subject, teacher id and title,
 * status, status description and a live flag. It is a plain bean with one getter and one setter
 * per field and no logic linking them.
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.anotation.ObbelixDecrypt;

import java.util.List;

/**
 * 搜索单条记录
 */
@ObbelixDecrypt({"answers"})
public class FeedSearchResult extends BBObject {
    // One search hit. Only answers is named in the class's ObbelixDecrypt annotation; the other
    // fields are plain values.
    private String fid;  //问题Id
    private String imgUrl; //问题图片url
    // setAnswers stores the caller's list reference and getAnswers returns that same reference, so
    // a change made by either side shows up for the other.
    private List<FeedAnswer> answers; //答案列表
    private String domain;//科目编号
    private String clzcLiterId;//先贤老师ID
    private String clzcLiterTitle;//先贤标题
    private String stats;//状态
    private String statsDsc;//状态描述
    // Stays false until setLiveAble is called.
    private boolean liveAble;

    public List<FeedAnswer> getAnswers() {
        return answers;
    }

    public String getClzcLiterId() {
        return clzcLiterId;
    }

    public String getClzcLiterTitle() {
        return clzcLiterTitle;
    }

    public String getDomain() {
        return domain;
    }

    public String getFid() {
        return fid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getStats() {
        return stats;
    }

    public String getStatsDsc() {
        return statsDsc;
    }

    public boolean isLiveAble() {
        return liveAble;
    }

    public void setAnswers(List<FeedAnswer> answers) {
        this.answers = answers;
    }

    public void setClzcLiterId(String clzcLiterId) {
        this.clzcLiterId = clzcLiterId;
    }

    public void setClzcLiterTitle(String clzcLiterTitle) {
        this.clzcLiterTitle = clzcLiterTitle;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLiveAble(boolean liveAble) {
        this.liveAble = liveAble;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public void setStatsDsc(String statsDsc) {
        this.statsDsc = statsDsc;
    }
}
