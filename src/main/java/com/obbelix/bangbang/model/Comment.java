/*
 * Serializable comment: author fields, text, optional image, like state and a creation time, plus
 * isLocal and an uploadStatus drawn from the UPLOAD constants.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class Comment
  implements Serializable
{
  /**
   * uploadStatus starts at UPLOAD_ING (0) and only setUploadStatus changes it, for example to
   * UPLOAD_FAILE (1).
   */
  public static final int UPLOAD_FAILE = 1;
  public static final int UPLOAD_ING = 0;
  private static final long serialVersionUID = 2536557344834978010L;
  private String aid;
  private String avatar;
  private long createTime;
  private String img;
  /**
   * isLiked is an int flag and likedCount a separate counter; setIsLiked does not change
   * likedCount.
   */
  private int isLiked;
  private boolean isLocal = false;
  private int likedCount;
  private String nickName;
  private String sid;
  private String text;
  private String uid;
  private int uploadStatus = 0;
  // The account name of the one who wrote it.
  private String userName;

  public String getSid()
  {
    return this.sid;
  }

  public void setLikedCount(int likedCount)
  {
    this.likedCount = likedCount;
  }

  // Takes seconds and stores milliseconds.
  public void setCreateTime(long seconds)
  {
    // For example, 90 seconds becomes 90000; passing a value already in milliseconds multiplies it
    // again.
    this.createTime = (1000L * seconds);
  }

  public void setSid(String sid)
  {
    this.sid = sid;
  }

  public void setLocal(boolean isLocal)
  {
    this.isLocal = isLocal;
  }

  public String getText()
  {
    return this.text;
  }

  public void setIsLiked(int isLiked)
  {
    this.isLiked = isLiked;
  }

  public void setUid(String uid)
  {
    this.uid = uid;
  }

  public String getImg()
  {
    return this.img;
  }

  public void setUploadStatus(int uploadStatus)
  {
    this.uploadStatus = uploadStatus;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public int getLikedCount()
  {
    return this.likedCount;
  }

  public void setImg(String img)
  {
    this.img = img;
  }

  /**
   * Returns milliseconds when the value came through setCreateTime; a value filled directly from
   * data is returned as stored.
   */
  public long getCreateTime()
  {
    return this.createTime;
  }

  public void setNickName(String nickName)
  {
    this.nickName = nickName;
  }

  public String getNickName()
  {
    return this.nickName;
  }

  public void setAvatar(String avatar)
  {
    this.avatar = avatar;
  }

  public String getAvatar()
  {
    return this.avatar;
  }

  public void setAid(String aid)
  {
    this.aid = aid;
  }

  public String getAid()
  {
    return this.aid;
  }

  public int getIsLiked()
  {
    return this.isLiked;
  }

  public boolean isLocal()
  {
    return this.isLocal;
  }

  public int getUploadStatus()
  {
    return this.uploadStatus;
  }

  /**
   * uid and userName can be set but are not read back here.
   */
  public void setUserName(String userName)
  {
    this.userName = userName;
  }
}
