/*
 * Holds one points record whose score, type and creation time arrive as strings, and exposes them
 * as numbers. Each getter parses its field and swallows the failure, so null or non-numeric text
 * gives a default. The default is 0 for score and time, and 1 for type.
 */
package com.obbelix.bangbang.act.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class JifenItem extends BBObject
{
    public String score;
    public String type;
    public String createTime;

    public int getScore()
    {
        int ret = 0;
        try
        {
            ret = Integer.parseInt(score);
        }
        catch (NumberFormatException e)
        {
        }
        return ret;
    }

    public int getType()
    {
        int ret = 1;
        try
        {
            ret = Integer.parseInt(type);
        }
        catch (NumberFormatException e)
        {
        }
        return ret;
    }

    public long getCreateTime()
    {
        long ret = 0;
        try
        {
            ret = Long.parseLong(createTime);
        }
        catch (NumberFormatException e)
        {
        }
        return ret;
    }
}
