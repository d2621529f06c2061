/*
 * Serializable record tying content text to an article id, title and index, with a creation time.
 * compareTo sorts newest first. Two instances are equal when they share a non-null articleId and
 * the same articleIndex.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

public class Clips
  implements Serializable, Comparable
{
  private static final long serialVersionUID = 8800735374728985862L;
  private String articleId;
  private int articleIndex;
  private String articleTitle;
  private String content;
  private long createTime;

  // Newest first; a null entry sorts after this one.
  public int compareByCreateTime(Clips clips)
  {
    if (clips == null)
      return -1;
    // For times 200 and 100, the 200 instance returns -1 here and so sorts first.
    if (this.createTime > clips.createTime)
      return -1;
    if (this.createTime < clips.createTime)
      return 1;
    return 0;
  }

  public String getArticleId()
  {
    return this.articleId;
  }

  public int getArticleIndex()
  {
    return this.articleIndex;
  }

  // The paragraph index within the article, as the upload names it.
  public int getPid()
  {
    return this.articleIndex;
  }

  public String getArticleTitle()
  {
    return this.articleTitle;
  }

  @Override
  public int compareTo(Object object)
  {
    // The argument must be a Clips; the cast rejects other types with a ClassCastException.
    return compareByCreateTime((Clips)object);
  }

  public String getContent()
  {
    return this.content;
  }

  public long getCreateTime()
  {
    return this.createTime;
  }

  @Override
  public boolean equals(Object object)
  {
    if (object == null)
      return false;
    Clips clips = (Clips)object;
    if ((this.articleId != null) && (this.articleId.equals(clips.getArticleId())) && (this.articleIndex == clips.articleIndex))
      return true;
    // Without a matching articleId and index, equality falls back to identity.
    return super.equals(object);
  }
}
