/*
 * Holds the outcome of a password check as one int flag, set and read through its accessor pair.
 */
package com.obbelix.bangbang.user.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 密码校验返回结果
 */
public class CheckPassword extends BBObject
{
    private int valid;     // 0 密码错误 1 密码正确

    public int getValid()
    {
        return valid;
    }

    public void setValid(int valid)
    {
        this.valid = valid;
    }
}
