/*
 * Holds a user's basic profile fields as a plain bean extending BBObject, with one getter and
 * setter per field. The only logic is in getSchoolId: when the stored id is empty it writes "0"
 * back into the field, so reading the id can change the object's state.
 */
package com.obbelix.bangbang.model;

import com.obbelix.comm.StringUtils;

/**
 * 用户的简单信息
 */
public class UserInfo extends BBObject {
    private static final long serialVersionUID = -6672164302446516918L;
    /**
     * Starts as an empty string rather than null, so getUid returns "" until setUid is called;
     * setUid can still store null.
     */
    private String uid = "";
    private String avatar;
    private String avatarUpdate;
    private String nickName;
    private String grade;// 年级
    private String className;// 班级名
    private String schoolId;// 学校id
    private String schoolName;// 学校名
    private String phoneNo;
    /**
     * Kept as an int flag rather than a boolean; it reads 0 until setHasFeed is called.
     */
    private int hasFeed;

    /**
     * 是否提交了feed
     */
    public int getHasFeed() {
        return hasFeed;
    }

    public void setHasFeed(int hasFeed) {
        this.hasFeed = hasFeed;
    }

    /**
     * 用户id
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 用户头像
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 用户头像的更新标记
     */
    public String getAvatarUpdate() {
        return avatarUpdate;
    }

    public void setAvatarUpdate(String avatarUpdate) {
        this.avatarUpdate = avatarUpdate;
    }

    /**
     * 昵称
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 年级
     */
    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * 班级名
     */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 学校id，为空时置为"0"
     */
    public String getSchoolId() {
        // The replacement is stored in the field itself, not just returned, so later reads and
        // anything that reads the field directly also see "0".
        if (StringUtils.isEmpty(schoolId)) {
            schoolId = "0";
        }
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * 学校名
     */
    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
