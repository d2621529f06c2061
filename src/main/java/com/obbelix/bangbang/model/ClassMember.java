/*
 * Member response: a list of avatars and a separate num count that is not derived from the list's
 * size.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class ClassMember extends BBObject
{
  private static final long serialVersionUID = -8156307019478527691L;
  private List<AvatarBean> list;
  private int num;

  public int getNum()
  {
    return this.num;
  }

  public List<AvatarBean> getList()
  {
    return this.list;
  }
}
