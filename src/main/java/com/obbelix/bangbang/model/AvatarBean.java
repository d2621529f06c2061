/*
 * Serializable avatar and nickName strings with getters only, so values come from deserialized
 * data.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class AvatarBean
  implements Serializable
{
  private static final long serialVersionUID = -1105253726012924095L;
  private String avatar;
  private String nickName;

  public String getAvatar()
  {
    return this.avatar;
  }

  public String getNickName()
  {
    return this.nickName;
  }
}
