package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学校类
 */

public class School implements Serializable {
    private static final long serialVersionUID = 7317972045924347718L;

    /**
     * This is the only field with a setter. dist has no accessor in this class.
     */
    private String firstLetters;

    private String schoolId;// 学校id
    private String schoolName;// 学校名称
    private String type;// 学校类型
    private String province;// 省
    private String city;// 市
    private String dist;// 区
    private String provinceCode;
    private String cityCode;
    private int schoolLevel;// 学段, one of the levels below
    private ArrayList<String> gradeList;// 年级列表

    // School levels: public primary, junior and senior schools, their banded kinds, and the
    // private and virtual kinds that have their own class pages.
    public static final int PRIMARY = 1;
    public static final int PRIMARY_BANDED = 2;
    public static final int JUNIOR = 3;
    public static final int JUNIOR_BANDED = 4;
    public static final int SENIOR = 5;
    public static final int PRIVATE = 6;
    public static final int PRIVATE_BANDED = 7;
    public static final int PRIVATE_VIRTUAL = 8;
    public static final int PLATFORM_VIRTUAL = 9;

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

    public int getSchoolLevel() {
        return schoolLevel;
    }

    public ArrayList<String> getGradeList() {
        return gradeList;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return province;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return city;
    }

    @Override
    public String toString() {
        // Returns the name alone, so this is null when schoolName is unset.
        return schoolName;
    }
}
