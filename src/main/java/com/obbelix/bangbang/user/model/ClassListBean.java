/*
 * Wraps a list of ClassBean entries in a BBObject. The getter returns the stored list itself,
 * which is null until setClasses is called.
 */
package com.obbelix.bangbang.user.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

public class ClassListBean extends BBObject
{
    //班级列表
    private List<ClassBean> classes;

    public List<ClassBean> getClasses()
    {
        return classes;
    }

    public void setClasses(List<ClassBean> classes)
    {
        this.classes = classes;
    }
}
