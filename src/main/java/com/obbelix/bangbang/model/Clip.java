/*
 * Serializable saved clip, typed by TYPE_ARTICLE or TYPE_PARAGRAPH, with a title, summary, content
 * entries and a favId. compareTo orders clips newest first by createTime. equals and hashCode
 * identify a clip by its non-null articleId and its pid.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class Clip
  implements Serializable, Comparable
{
  public static final int TYPE_ARTICLE = 1;
  public static final int TYPE_PARAGRAPH = 2;
  private static final long serialVersionUID = -8083458847481771841L;
  private String articleId;
  private long createTime;
  private String favId;
  private List<EssayDetailBean.EssayContent> list;
  private int pid;
  private String summary;
  private String title;
  private int type;

  // Newest first; a null clip sorts after this one.
  public int compareByCreateTime(Clip clip)
  {
    if (clip == null)
      return -1;
    if (this.createTime > clip.createTime)
      return -1;
    // For times 200 and 100, the 200 clip gets -1 and sorts first.
    if (this.createTime < clip.createTime)
      return 1;
    return 0;
  }

  public String getArticleId()
  {
    return this.articleId;
  }

  public void setPid(int pid)
  {
    this.pid = pid;
  }

  public void setCreateTime(long createTime)
  {
    this.createTime = createTime;
  }

  public void setArticleId(String articleId)
  {
    this.articleId = articleId;
  }

  public void setList(List<EssayDetailBean.EssayContent> list)
  {
    this.list = list;
  }

  public long getCreateTime()
  {
    return this.createTime;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public void setFavId(String favId)
  {
    this.favId = favId;
  }

  public String getFavId()
  {
    return this.favId;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  @Override
  public int compareTo(Object object)
  {
    // Ordering reads only createTime, so clips with equal times compare as 0 even when equals is
    // false. A non-Clip argument fails the cast.
    return compareByCreateTime((Clip)object);
  }

  public String getTitle()
  {
    return this.title;
  }

  public void setSummary(String summary)
  {
    this.summary = summary;
  }

  public String getSummary()
  {
    return this.summary;
  }

  @Override
  public boolean equals(Object object)
  {
    if (object == null)
      return false;
    Clip clip = (Clip)object;
    if ((this.articleId != null) && (this.articleId.equals(clip.getArticleId())) && (this.pid == clip.pid))
      return true;
    // A clip without an articleId, or with a different articleId or pid, is equal only to itself.
    return super.equals(object);
  }

  // Equal clips (same articleId and pid) hash alike; without an articleId equals is identity.
  @Override
  public int hashCode()
  {
    // articleId "a" (hash 97) with pid 2 gives 97 * 31 + 2 = 3009.
    return this.articleId == null ? super.hashCode() : this.articleId.hashCode() * 31 + this.pid;
  }

  public int getPid()
  {
    return this.pid;
  }

  public List<EssayDetailBean.EssayContent> getList()
  {
    return this.list;
  }

  public int getType()
  {
    return this.type;
  }
}
