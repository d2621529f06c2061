package com.obbelix.bangbang.model;

import com.obbelix.bangbang.http.JsonParser;

import java.io.Serializable;

public class BBObject
  implements Serializable
{
  private static final long serialVersionUID = -7007529319848861177L;
  protected String msg = "";
  protected int statusCode;

  public int getStatusCode()
  {
    return this.statusCode;
  }

  public String getMsg()
  {
    return this.msg;
  }

  public void setMsg(String msg)
  {
    this.msg = msg;
  }

  public boolean isSuccess()
  {
    return this.statusCode == 0;
  }

  // Serializes this object to JSON, falling back to the default form on failure.
  @Override
  public String toString()
  {
    String str;
    try
    {
      str = JsonParser.getInstance().toJson(this);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      str = super.toString();
    }
    return str;
  }
}
