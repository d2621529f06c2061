package com.obbelix.bangbang.comm.model;

import com.obbelix.res.R;
import com.obbelix.comm.ObbelixApplication;

/**
 * 用户的性别
 */
public enum Gender {
    /** 女 */
    FEMALE(0, R.string.female),
    /** 男 */
    MALE(1, R.string.male),
    /** 未知 */
    UNSPECIFIED(10, R.string.unspecified);

    /** id */
    private int id;
    /** 性别对应的字符串资源id */
    private int resId;

    /**
     * 构造函数
     *
     * @param id id
     * @param resId 性别对应的字符串资源id
     */
    Gender(int id, int resId) {
        this.id = id;
        this.resId = resId;
    }

    /**
     * id转换为枚举对象
     *
     * @param id id
     * @return Gender 用户性别
     */
    public static final Gender fromId(int id) {
        // An id with no matching constant gives UNSPECIFIED, never null. For example, fromId(1) is
        // MALE and fromId(5) is UNSPECIFIED.
        for (Gender gender : Gender.values()) {
            if (gender.getId() == id) {
                return gender;
            }
        }
        return Gender.UNSPECIFIED;
    }

    /**
     * 字符串转换为枚举对象
     *
     * @param gender 用户的性别
     * @return Gender 用户性别
     */
    public static final Gender fromString(String gender) {
        // Text is matched against the app's current localized strings, so the same text can fail
        // to match under another locale. Null or unknown text gives UNSPECIFIED.
        // ObbelixApplication.getInstance() must be available.
        for (Gender genderReturn : Gender.values()) {
            if (ObbelixApplication.getInstance().getApplicationContext().getString(
                    genderReturn.getResId()).equals(gender)) {
                return genderReturn;
            }
        }
        return Gender.UNSPECIFIED;
    }

    /**
     * @return int 用户的性别id
     */
    public int getId() {
        return id;
    }

    /**
     * @return int 性别响应的string资源
     */
    public int getResId() {
        return resId;
    }

}
