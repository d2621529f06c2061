/*
 * Serializable record of a package name, a start-time string and a duration, with no getters; the
 * no-arg constructor leaves them null and 0.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class AppInfo
  implements Serializable
{
  private static final long serialVersionUID = -2577628279114925051L;
  private long duration;
  private String packageName;
  private String startTime;

  public AppInfo()
  {
  }

  public AppInfo(String packageName, String startTime, long duration)
  {
    this.packageName = packageName;
    this.startTime = startTime;
    this.duration = duration;
  }
}
