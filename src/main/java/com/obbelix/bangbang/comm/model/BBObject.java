package com.obbelix.bangbang.comm.model;

import com.obbelix.bangbang.http.JsonParser;

import java.io.Serializable;

public class BBObject
  implements Serializable
{
  private static final long serialVersionUID = -7007529319848861177L;
  // Status code of a successful answer, under the names that other callers use.
  public static final int ERROR_NO = 0;
  public static final int ERROR_CODE_SUCCESS = 0;
  // Status code of an answer to a request whose login session has ended, as HTTP's Unauthorized.
  public static final int ERROR_SESSION_TIMEOUT = 401;
  protected String msg = "";
  protected int statusCode;

  public int getStatusCode()
  {
    return this.statusCode;
  }

  public int getErrorCode()
  {
    return this.statusCode;
  }

  public int getError()
  {
    return this.statusCode;
  }

  public int getErrNo()
  {
    return this.statusCode;
  }

  public String getErrMsg()
  {
    return this.msg;
  }

  public String getErrorMessage()
  {
    return this.msg;
  }

  public boolean sessionTimeout()
  {
    return this.statusCode == ERROR_SESSION_TIMEOUT;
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
