/*
 * Serializable activity description: ids, title, status, urls and display flags. desc, bgUrl,
 * iconUrl, sideIconUrl and titleColor have no accessor here. Two pairs of getters return the same
 * field under different names.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class ActivityEntry extends BBObject
  implements Serializable
{
  private static final long serialVersionUID = -9096263614754911903L;
  private String actId;
  private String bgUrl;
  private String desc;
  /**
   * displayStatus is an int while status is a String; the two are stored and set independently.
   */
  private int displayStatus;
  private int isHideNaviBar;
  private String h5Url;
  private String iconUrl;
  private int modalView;
  private String sideIconUrl;
  private String status;
  private String title;
  private String titleColor;
  private String url;

  public void setDisplayStatus(int displayStatus)
  {
    this.displayStatus = displayStatus;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public void setModalView(int modalView)
  {
    this.modalView = modalView;
  }

  public void setActId(String actId)
  {
    this.actId = actId;
  }

  /**
   * h5Url has no setter here, unlike url, so it is filled only by deserializing.
   */
  public String getH5Url()
  {
    return this.h5Url;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public int getDisplayStatus()
  {
    return this.displayStatus;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getUrl()
  {
    return this.url;
  }

  public String getActId()
  {
    return this.actId;
  }

  public String getStatus()
  {
    return this.status;
  }

  public int getModalView()
  {
    return this.modalView;
  }

  public String getTitle()
  {
    return this.title;
  }

  // 1 hides the native title bar over the page.
  public int getIsHideNaviBar()
  {
    return this.isHideNaviBar;
  }

  public void setIsHideNaviBar(int isHideNaviBar)
  {
    this.isHideNaviBar = isHideNaviBar;
  }

  // The modal view flag under the older screen's name: 1 shows the page as a dialog.
  public int getShowType()
  {
    return this.modalView;
  }

  /**
   * Returns the same value as getActId; both read actId.
   */
  public String getActivityId()
  {
    return this.actId;
  }
}
