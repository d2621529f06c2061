/*
 * Serializable holder of id, logo, name and score, all strings set and read through public fields.
 */
package com.obbelix.bangbang.animlist;

import java.io.Serializable;

public class SimpleShareModule
  implements Serializable
{
  private static final long serialVersionUID = 6325486558462098035L;
  public String id;
  public String logo;
  public String name;
  public String score;
}
