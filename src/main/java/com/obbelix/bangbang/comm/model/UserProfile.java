/*
 * User profile data extending UserInfo with personal details, a coin balance and several counters
 * and switches. Most getters return the raw field, but a few normalise blank text: getQQ gives
 * null, getSex gives "10" and getGender gives UNSPECIFIED. getStringGrade turns the numeric grade
 * from UserInfo into a Chinese grade label. clone makes a field-by-field copy, and toString
 * serialises the object to JSON.
 */
package com.obbelix.bangbang.comm.model;

import android.text.TextUtils;

import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.json.JSONToBeanHandler;

/**
 *用户资料
 */
public class UserProfile extends UserInfo implements Cloneable {
    /** 打卡开启 */
    public static final int RECORD_CLOCK_ON = 1;

    /** 真实姓名 */
    private String realName;
    /** 生日 */
    private String birthDate;
    /** 性别 */
    private String sex;
    /** QQ */
    private String qq;
    /** 用户的帮帮币 */
    private int balance;
    private int scoreNum;
    private int secNum;
    /** 记录点评 */
    private int recordComment;
    /** 勤奋打卡 */
    private int recordClock;
    private int recodeImpression;
    /** 学校类型 */
    private int schoolType;
    /**
     * Relies on Object.clone for a shallow copy; String fields are shared, which is harmless since
     * Strings are immutable. Returns null if the clone exception is caught.
     */
    @Override
    public UserProfile clone() {
        UserProfile profile = null;
        try {
            profile = (UserProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            BBLog.w("obbelix", e);
        }
        return profile;
    }

    /**
     * @return 帮帮币
     */
    public int getBalance() {
        return balance;
    }

    /**
     * @return 生日
     */
    public String getBirthDate() {
        return birthDate;
    }

    /**
     * @return 性别
     */
    public Gender getGender() {
        // sex holds a numeric string; non-blank text that is not a number makes parseInt throw
        // NumberFormatException.
        Gender gender = Gender.UNSPECIFIED;
        if (!StringUtil.isBlank(sex)) {
            gender = Gender.fromId(Integer.parseInt(sex));
        }
        return gender;
    }

    /**
     * @return qq
     */
    public String getQQ() {
        // Blank values come back as null, so callers need only a null check.
        return StringUtil.isBlank(qq) ? null : qq;
    }

    /**
     * @return 真实姓名
     */
    public String getRealName() {
        return realName;
    }

    public int getRecodeImpression() {
        return recodeImpression;
    }

    public int getRecordClock() {
        return recordClock;
    }

    public int getRecordComment() {
        return recordComment;
    }

    public int getSchoolType() {
        return schoolType;
    }

    public int getScoreNum() {
        return scoreNum;
    }

    public int getSecNum() {
        return secNum;
    }

    public String getSex() {
        // Unlike getGender, which falls back to UNSPECIFIED, a blank value here is reported as the
        // literal string "10".
        return StringUtil.isBlank(sex) ? "10" : sex;
    }

    /**
     * @return 年级对应的字符串
     */
    public String getStringGrade() {
        // Null or empty grades give "", as does any number outside 1 to 12; for example grade "8"
        // gives "初二（八年级）". Non-numeric text throws NumberFormatException from parseInt.
        String uGrade = getGrade();
        String countryGrade = "";
        if (TextUtils.isEmpty(uGrade)) {
            return countryGrade;
        }
        int grade = Integer.parseInt(uGrade);
        switch (grade) {
            case 1:
                countryGrade = "一年级";
                break;
            case 2:
                countryGrade = "二年级";
                break;
            case 3:
                countryGrade = "三年级";
                break;
            case 4:
                countryGrade = "四年级";
                break;
            case 5:
                countryGrade = "五年级";
                break;
            case 6:
                countryGrade = "六年级";
                break;
            case 7:
                countryGrade = "初一（七年级）";
                break;
            case 8:
                countryGrade = "初二（八年级）";
                break;
            case 9:
                countryGrade = "初三（九年级）";
                break;
            case 10:
                countryGrade = "高一";
                break;
            case 11:
                countryGrade = "高二";
                break;
            case 12:
                countryGrade = "高三";
                break;
            default:
                break;
        }
        return countryGrade;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setQQ(String qq) {
        this.qq = qq;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRecodeImpression(int recodeImpression) {
        this.recodeImpression = recodeImpression;
    }

    public void setRecordClock(int recordClock) {
        this.recordClock = recordClock;
    }

    public void setRecordComment(int recordComment) {
        this.recordComment = recordComment;
    }

    public void setSchoolType(int schoolType) {
        this.schoolType = schoolType;
    }

    public void setScoreNum(int scoreNum) {
        this.scoreNum = scoreNum;
    }

    public void setSecNum(int secNum) {
        this.secNum = secNum;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public String toString() {
        // If JSON conversion throws for any reason, the warning is logged and the superclass
        // toString is returned instead.
        String result = "";
        try {
            result = JSONToBeanHandler.toJsonString(this);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
            result = super.toString();
        }
        return result;
    }
}
