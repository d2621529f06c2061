/*
 * Holds the three texts the sign-in panel shows: mark, finishmark and msg. getMsg and setMsg
 * override the BBObject methods and use this class's own msg field.
 */
package com.obbelix.bangbang.act.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class SignConfigTip extends BBObject
{
	private String mark;

	private String finishmark;

	private String msg;

	public String getMark()
	{
		return mark;
	}

	public void setMark(String mark)
	{
		this.mark = mark;
	}

	public String getFinishmark()
	{
		return finishmark;
	}

	public void setFinishmark(String finishmark)
	{
		this.finishmark = finishmark;
	}

	@Override
	public String getMsg()
	{
		return msg;
	}

	@Override
	public void setMsg(String msg)
	{
		this.msg = msg;
	}

}
