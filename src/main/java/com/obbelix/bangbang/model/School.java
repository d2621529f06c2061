package com.obbelix.bangbang.model;

import java.io.Serializable;

/**
 * 学校类
 */

public class School implements Serializable {
    private static final long serialVersionUID = 7317972045924347718L;

    /**
     * This is the only field with a setter. province, city and dist have no accessors in this
     * class.
     */
    private String firstLetters;

    private String schoolId;// 学校id
    private String schoolName;// 学校名称
    private String type;// 学校类型
    private String province;// 省
    private String city;// 市
    private String dist;// 区

    public String getSchoolId() {
        return schoolId;
    }

    public void setFirstLetters(String firstLetters) {
        this.firstLetters = firstLetters;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getType() {
        return type;
    }

    public String getFirstLetters() {
        return firstLetters;
    }

    @Override
    public String toString() {
        // Returns the name alone, so this is null when schoolName is unset.
        return schoolName;
    }
}
