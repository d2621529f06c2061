/*
 * Wraps a list of School objects in a BBObject. The getter hands back the stored reference, which
 * is null until setSchool runs.
 */
package com.obbelix.bangbang.user.model;

import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.School;

import java.util.List;

public class SchoolList extends BBObject
{
    private List<School> school;

    public List<School> getSchool()
    {
        return school;
    }

    public void setSchool(List<School> school)
    {
        this.school = school;
    }
}
