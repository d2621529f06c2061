/*
 * Serializable share setup: a source type plus a list of CommShareItem entries. Each item carries
 * title, text, image and per-channel links. Items sort by a priority taken from their
 * ShareChannel, with lower numbers first.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.share.model.ShareChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommShareModel
  implements Serializable
{
  private static final long serialVersionUID = 6316452229568595309L;
  private List<CommShareItem> shareList;
  private int srcType;

  public int getSrcType()
  {
    return this.srcType;
  }

  public void setSrcType(int srcType)
  {
    this.srcType = srcType;
  }

  public void addShareItem(CommShareItem item)
  {
    // The list is created on the first add, so getShareList returns null until then.
    if (this.shareList == null)
      this.shareList = new ArrayList();
    this.shareList.add(item);
  }

  public List<CommShareItem> getShareList()
  {
    return this.shareList;
  }

  public static class CommShareItem
    implements Serializable, Comparable
  {
    private static final long serialVersionUID = -5710879225748227351L;
    private String content;
    private String imgUrl;
    /**
     * Items start at 100 until setShareType copies the channel's priority.
     */
    private int priority = 100;
    private String remark;
    private ShareChannel shareType;
    private String shareUrl;
    private String shareUrlAli;
    private String shareUrlWeixin;
    private String title;

    public CommShareItem()
    {
    }

    // Copies the texts and links of another item; share type and priority are not copied.
    public CommShareItem(CommShareItem item)
    {
      // A copy has no share type and priority 100 until setShareType is called on it.
      this.title = item.getTitle();
      this.content = item.getContent();
      this.imgUrl = item.getImgUrl();
      this.shareUrl = item.getShareUrl();
      this.shareUrlAli = item.getShareUrlAli();
      this.shareUrlWeixin = item.getShareUrlWeixin();
      this.remark = item.getRemark();
    }

    public int getPriority()
    {
      return this.priority;
    }

    public int compareByPriority(CommShareItem item)
    {
      // The lower priority sorts first; 10 against 100 gives -90.
      return this.priority - item.getPriority();
    }

    @Override
    public int compareTo(Object object)
    {
      // A non-CommShareItem argument fails the cast.
      return compareByPriority((CommShareItem)object);
    }

    public void setContent(String content)
    {
      this.content = content;
    }

    public void setTitle(String title)
    {
      this.title = title;
    }

    public void setShareUrl(String shareUrl)
    {
      this.shareUrl = shareUrl;
    }

    public void setRemark(String remark)
    {
      this.remark = remark;
    }

    public String getTitle()
    {
      return this.title;
    }

    public String getContent()
    {
      return this.content;
    }

    public String getImgUrl()
    {
      return this.imgUrl;
    }

    public String getRemark()
    {
      return this.remark;
    }

    public String getShareUrl()
    {
      return this.shareUrl;
    }

    public String getShareUrlAli()
    {
      return this.shareUrlAli;
    }

    public String getShareUrlWeixin()
    {
      return this.shareUrlWeixin;
    }

    public ShareChannel getShareType()
    {
      return this.shareType;
    }

    public void setShareType(ShareChannel shareType)
    {
      this.shareType = shareType;
      // Keeps priority in step with the channel; shareType must be non-null because its priority
      // is read here.
      this.priority = shareType.priority;
    }
  }
}
