/*
 * Holds the signed-in user's profile: uid, nickname, phone number, avatar fields, school id and
 * name, grade, class name and an int hasFeed. Fields are plain, except that uid starts as an empty
 * string and getSchoolId fills a blank school id with "0".
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.comm.StringUtil;

public class UserInfo extends BBObject {
    private String avatar;
    private String avatarUpdate;
    private String className;
    private String grade;
    /**
     * An int, not a boolean; this class applies no range check to it.
     */
    private int hasFeed;
    private String nickName;
    private String phoneNo;
    private String schoolId;
    private String schoolName;
    /**
     * Starts as "" rather than null, so callers can call string methods on it before setUid.
     */
    private String uid = "";

    public String getAvatar() {
        return this.avatar;
    }

    public String getAvatarUpdate() {
        return this.avatarUpdate;
    }

    public String getClassName() {
        return this.className;
    }

    public String getGrade() {
        return this.grade;
    }

    public int getHasFeed() {
        return this.hasFeed;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getPhoneNo() {
        return this.phoneNo;
    }

    /**
     * Changes state as it reads. When StringUtil.isBlank reports the id blank, for example null,
     * it stores "0" and returns it. From then on the field holds "0", including for anything that
     * later serializes this object.
     */
    public String getSchoolId() {
        if (StringUtil.isBlank(this.schoolId)) {
            this.schoolId = "0";
        }
        return this.schoolId;
    }

    public String getSchoolName() {
        return this.schoolName;
    }

    public String getUid() {
        return this.uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUpdate(String avatarUpdate) {
        this.avatarUpdate = avatarUpdate;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHasFeed(int hasFeed) {
        this.hasFeed = hasFeed;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
