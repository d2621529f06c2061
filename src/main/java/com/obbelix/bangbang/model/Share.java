/*
 * Models one shared post in a feed: the author's avatar, name and id, the text, image and subject,
 * the comment and like counts, the like flag, the question and its id, and a reply lock. Most
 * fields have both a getter and a setter, but fid, text, question and aid can only be read.
 * ShareAutoDetail and ShareSocialDetail extend it, and ShareAutoDetail overrides getAid and
 * getQuestion with its own fields.
 */
package com.obbelix.bangbang.model;

/**
 * 首页模型
 * 
 */

public class Share extends BBObject {
    private static final long serialVersionUID = 157927365332579702L;
    private String sid; // 分享编号
    private long createTime; // 分享创建时间
    private int commentCount; // 评论数量
    private String avatar; // 用户头像
    private String nickName; // 用户昵称
    private String fid; // //用户id
    private int isLiked; // //是否点过资源，1、0
    private int likedCount; // //喜欢数量
    private String text; // 文本内容
    private String img; // 图片地址
    private String subject; // 年级科目
    private int type; // 类型 1手机拍照/相册，2批量购买
    private String question; // 题目、要求
    private String aid; // 问题id
    private int disableReplay; // 是否禁止回复, from the shares' status list

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFid() {
        return fid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getSid() {
        return sid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public String getText() {
        return text;
    }

    public String getSubject() {
        return subject;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Returns the raw int flag, so compare it with 1 instead of treating any non-zero value as
     * liked.
     */
    public int getIsLiked() {
        return isLiked;
    }

    /**
     * ShareAutoDetail overrides this to return its own aid field, so this field is read only for
     * objects that do not override it.
     */
    public String getAid() {
        return aid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * The Integer is unboxed into the int field, so the argument must not be null, or a
     * NullPointerException is thrown.
     */
    public void setDisableReplay(Integer disableReplay) {
        this.disableReplay = disableReplay;
    }
}
