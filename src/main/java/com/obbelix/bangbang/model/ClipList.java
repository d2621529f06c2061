/*
 * Response holding a list of Clip entries, returned as stored by getList.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class ClipList extends BBObject
{
  private static final long serialVersionUID = -3325863184442427072L;
  private List<Clip> list;

  public List<Clip> getList()
  {
    return this.list;
  }
}
