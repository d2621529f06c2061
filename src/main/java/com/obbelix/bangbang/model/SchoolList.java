/*
 * Wraps the list of School entries. The list is returned exactly as it was set or parsed, so it
 * may be null.
 */
package com.obbelix.bangbang.model;

import java.util.List;

/**
 * 学校列表
 */
public class SchoolList extends BBObject {

    private static final long serialVersionUID = -5747834310562087911L;

    private List<School> school;// 学校列表

    public List<School> getSchool() {
        return school;
    }

    public void setSchool(List<School> school) {
        this.school = school;
    }

}
