/*
 * Serializable class entry with classId, name and num; num is held as a String, and classId has no
 * accessor here.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class ClassBean
  implements Serializable
{
  private static final long serialVersionUID = -4555769093698861396L;
  private String classId;
  private String name;
  private String num;

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getNum()
  {
    return this.num;
  }

  public void setNum(String num)
  {
    this.num = num;
  }
}
