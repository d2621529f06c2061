/*
 * Holds the sign-in state returned by the server: score and keepCount as text, a status flag, a
 * type, an alert string, and a nested SignConfigTip with display messages. Helper getters flatten
 * the tip and return an empty string when it is absent. They also turn status into a boolean and
 * read alert as a number.
 */
package com.obbelix.bangbang.act.model;

import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBObject;

public class SignConfigEx extends BBObject
{

	private String score;

	private String keepCount;

	private SignConfigTip tip;

	private int status;

	private int type;
	
	private String alert;
	
	public String getAlert()
    {
        return alert;
    }

    public void setAlert(String alert)
    {
        this.alert = alert;
    }

    public String getScore()
	{
		return score;
	}

	public void setScore(String score)
	{
		this.score = score;
	}

	public String getKeepCount()
	{
		return keepCount;
	}

	public void setKeepCount(String keepCount)
	{
		this.keepCount = keepCount;
	}

	public SignConfigTip getTip()
	{
		return tip;
	}

	public void setTip(SignConfigTip tip)
	{
		this.tip = tip;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Gives an empty string when no tip is set. It still returns null if the tip itself holds a
     * null mark.
     */
    public String getMark()
	{
		return tip == null ? "" : tip.getMark();
	}

	public String getFinishMsg()
	{
		return tip == null ? "" : tip.getMsg();
	}

	public String getFinishmark()
	{
		return tip == null ? "" : tip.getFinishmark();
	}

	/**
	 * Only a status of exactly 1 counts as on; 0, 2 or any other value gives false.
	 */
	public boolean getOnoff()
	{
		return status == 1;
	}

	/**
	 * Parses alert as an integer, so "5" yields 5. Empty, null or non-numeric text yields 0.
	 */
	public int getSignScore()
	{
		int score = 0;
		if (!TextUtils.isEmpty(alert))
		{
            try
            {
                score = Integer.parseInt(alert);
            }
            catch (NumberFormatException e)
            {
            }
        }
        return score;
	}
}
