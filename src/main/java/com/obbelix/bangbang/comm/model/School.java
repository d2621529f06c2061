/*
 * Describes one school by its id and name, its province, city and district, and the strings
 * firstLetters, tipHead and type. Every field is a plain string with no checks.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

/**
 * Serializable, so a school can be written whole by Java serialization; no field is transient.
 */
public class School implements Serializable {
    private String city;
    private String dist;
    private String firstLetters;
    private String province;
    private String schoolId;
    private String schoolName;
    private String tipHead;
    private String type;

    public String getCity() {
        return this.city;
    }

    public String getDist() {
        return this.dist;
    }

    public String getFirstLetters() {
        return this.firstLetters;
    }

    public String getProvince() {
        return this.province;
    }

    public String getSchoolId() {
        return this.schoolId;
    }

    public String getSchoolName() {
        return this.schoolName;
    }

    public String getTipHead() {
        return this.tipHead;
    }

    public String getType() {
        return this.type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public void setFirstLetters(String firstLetters) {
        this.firstLetters = firstLetters;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setTipHead(String tipHead) {
        this.tipHead = tipHead;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Any view that renders items through toString shows just the school name. It returns null
     * while schoolName is unset.
     */
    public String toString() {
        return this.schoolName;
    }
}
