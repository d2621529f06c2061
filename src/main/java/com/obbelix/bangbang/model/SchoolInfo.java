/*
 * Serializable holder for a school's id, name, type, level, and province and city codes and names.
 * It is filled through setters, and only the id has a getter.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

/**
 * The part of a School that the class screen of a public school is given.
 */
public class SchoolInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after the class is
     * recompiled, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String schoolId;
    private String schoolName;
    private String schoolType;
    /**
     * Stays 0 when setSchoolLevel is never called, while the String fields stay null.
     */
    private int schoolLevel;
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolType(String schoolType) {
        this.schoolType = schoolType;
    }

    public void setSchoolLevel(int schoolLevel) {
        this.schoolLevel = schoolLevel;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
