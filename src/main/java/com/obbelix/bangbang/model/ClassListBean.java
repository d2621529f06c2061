/*
 * Response holding the ClassBean list; getClasses returns the stored list, or null if unset.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class ClassListBean extends BBObject
{
  private static final long serialVersionUID = 228529135540734645L;
  private List<ClassBean> classes;

  public List<ClassBean> getClasses()
  {
    return this.classes;
  }
}
