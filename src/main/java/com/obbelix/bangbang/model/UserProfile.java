/*
 * Extends the basic user bean with contact, gender, birth date and counter fields, and substitutes
 * defaults on read: an empty qq reads as null, an empty sex as "10", and an empty birth date as
 * DEFAULT_BIRTHDATA in string form. getGender turns the raw sex string into a Gender. clone and
 * cloneProfile both return a copy made by super.clone. toString renders the object as JSON through
 * JsonParser.
 */
package com.obbelix.bangbang.model;

import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.http.JsonParser;

/**
 * 用户Profile信息
 */
public class UserProfile extends UserInfo implements Cloneable {

    private static final long serialVersionUID = 1705295394370139992L;
    private String qq;
    private String sex;
    private String birthDate;
    private int scoreNum;
    private int secNum;
    private int balance;

    /**
     * getBirthDate returns this value's decimal string whenever no birth date is stored.
     */
    public static final long DEFAULT_BIRTHDATA = 946656000L; // 默认的生日时间

    public int getScoreNum() {
        return scoreNum;
    }

    public int getSecNum() {
        return secNum;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // cloneProfile catches CloneNotSupportedException itself, so this override never actually
        // throws it and instead returns null in that case.
        return cloneProfile();

    }

    public String getQq() {
        return StringUtils.isEmpty(qq) ? null : qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * 性别，未设置时为"10"
     */
    public String getSex() {
        return StringUtils.isEmpty(sex) ? "10" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return StringUtils.isEmpty(birthDate) ? String.valueOf(DEFAULT_BIRTHDATA) : birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public Gender getGender() {
        // Unlike getSex, an empty value maps to Gender.UNSPECIFIED instead of "10". A non-numeric
        // value makes Integer.parseInt throw NumberFormatException out of this getter.
        return StringUtils.isEmpty(sex) ? Gender.UNSPECIFIED : Gender.fromId(Integer
                .parseInt(sex));
    }

    public UserProfile cloneProfile() {

        UserProfile profile = null;
        try {
            // The cast holds because the copy has this object's runtime class. If cloning fails,
            // the trace is printed and null is returned.
            profile = (UserProfile) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return profile;
    }

    @Override
    public String toString() {
        try {
            // Any exception from the JSON conversion is printed and the superclass form is used
            // instead, so toString itself does not throw.
            return JsonParser.getInstance().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
