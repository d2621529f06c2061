/*
 * Holds a list of JifenItem records together with a status code and a message. The list starts
 * empty rather than null.
 */
package com.obbelix.bangbang.act.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.ArrayList;
import java.util.List;

public class JifenData extends BBObject
{
    public List<JifenItem> list = new ArrayList<JifenItem>();
    public int statusCode;
    public String msg;
}
