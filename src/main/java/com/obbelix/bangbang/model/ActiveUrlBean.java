/*
 * Response bean holding one url string, read through getUrl only.
 */
package com.obbelix.bangbang.model;

public class ActiveUrlBean extends BBObject
{
  private static final long serialVersionUID = 2651244214056005534L;
  private String url;

  public String getUrl()
  {
    return this.url;
  }
}
