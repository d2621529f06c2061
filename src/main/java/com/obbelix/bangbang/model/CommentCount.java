/*
 * Response pairing an sid with a commentCount, both read-only.
 */
package com.obbelix.bangbang.model;

public class CommentCount extends BBObject
{
  private static final long serialVersionUID = -5866166719148547086L;
  private int commentCount;
  private String sid;

  public String getSid()
  {
    return this.sid;
  }

  public int getCommentCount()
  {
    return this.commentCount;
  }
}
