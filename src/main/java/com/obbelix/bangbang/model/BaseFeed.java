/*
 * Abstract feed item with an id, a creation-time string and a subject. Subclasses supply the
 * title, description, link and a feed type to match against the TYPE constants.
 */
package com.obbelix.bangbang.model;

public abstract class BaseFeed extends BBObject
{
  public static final int TYPE_LIVE_FEED = 1;
  public static final int TYPE_NORMAL_FEED = 0;
  public static final String SUBJECT_UNKNOWN = "subject_unknow";
  private static final long serialVersionUID = 6450275559471066512L;
  private String createTime;
  private String fid;
  /**
   * Defaults to SUBJECT_UNKNOWN, so a feed never given a subject still reads non-null unless
   * setSubject(null) is called.
   */
  public String subject = SUBJECT_UNKNOWN;

  public void setFid(String fid)
  {
    this.fid = fid;
  }

  public void setCreateTime(String createTime)
  {
    this.createTime = createTime;
  }

  public String getFid()
  {
    return this.fid;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public String getCreateTime()
  {
    return this.createTime;
  }

  public String getSubject()
  {
    return this.subject;
  }

  public  abstract String getTitle();

  public  abstract String getDescription();

  public  abstract String getLink();

  public  abstract int getFeedType();

  @Override
  public String toString()
  {
    // Prints the fid, or "null" when it is unset.
    return "" + getFid();
  }
}
