/*
 * Password check result holding one int, valid, read through getValid.
 */
package com.obbelix.bangbang.model;

public class CheckPassword extends BBObject
{
  private static final long serialVersionUID = 8343555653040427384L;
  private int valid;

  public int getValid()
  {
    return this.valid;
  }
}
