/*
 * Serializable holder for one class entry: an id, a name and a member count, all kept as strings.
 * UserAddClassFragment builds one with a count of "1" before it returns the typed name.
 */
package com.obbelix.bangbang.user.model;

import java.io.Serializable;

public class ClassBean implements Serializable
{
    //班级ID
    private String classId;
    //名称
    private String name;
    //同学数
    private String num;
    
    public String getClassId()
    {
        return classId;
    }
    public String getName()
    {
        return name;
    }
    public String getNum()
    {
        return num;
    }
    public void setClassId(String classId)
    {
        this.classId = classId;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setNum(String num)
    {
        this.num = num;
    }
}
