/*
 * Response carrying favIds as a single string, returned unparsed by getFavIds.
 */
package com.obbelix.bangbang.model;

public class AddClipResponse extends BBObject
{
  private static final long serialVersionUID = -3250556871690346611L;
  private String favIds;

  public String getFavIds()
  {
    return this.favIds;
  }
}
