/*
 * Holds one calendar cell of the sign-in view and can travel between Android components as a
 * Parcelable. The int fields act as flags read through helpers. A sign of 1 means signed, a gray
 * of 0 means the day belongs to the shown month, and hasExtraReward combines type and more. The
 * parcel is written and read field by field in one fixed order that both sides share.
 */
package com.obbelix.bangbang.act.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SignDay implements Parcelable
{
	private String day;

	private int gray;

	private int sign;

	private int type;

	private String more;

	private int today;

	public String getDay()
	{
		return day;
	}

	public int getGray()
	{
		return gray;
	}

	public String getMore()
	{
		return more;
	}

	public int getSign()
	{
		return sign;
	}

	public int getToday()
	{
		return today;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Returns true when type is non-zero. Otherwise it returns true only when more parses to a
	 * non-zero integer. Null, empty, non-numeric or "0" text gives false, while "2" gives true.
	 */
	public boolean hasExtraReward()
	{
		boolean result = false;
		if (type != 0)
		{
			result = true;
		}
		else
		{
			if (!TextUtils.isEmpty(more))
			{
				int extraReward = 0;
				try
				{
					extraReward = Integer.parseInt(more);
				}
				catch (NumberFormatException e)
				{
				}

				if(extraReward != 0)
				    result = true;
			}
		}
		
		return result;
	}

	public boolean hasSign()
	{
		return sign == 1;
	}

	public boolean isCurrentMonth()
	{
		return gray == 0;
	}

	public void setDay(String day)
	{
		this.day = day;
	}

	public void setGray(int gray)
	{
		this.gray = gray;
	}

	public void setMore(String more)
	{
		this.more = more;
	}

	public void setSign(int sign)
	{
		this.sign = sign;
	}

	public void setToday(int today)
	{
		this.today = today;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes day, gray, sign, type, more and today. readFromParcel must read them in exactly this
	 * order, or values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(day);
		dest.writeInt(gray);
		dest.writeInt(sign);
		dest.writeInt(type);
		dest.writeString(more);
		dest.writeInt(today);
	}

	private void readFromParcel(Parcel src)
	{
		day = src.readString();
		gray = src.readInt();
		sign = src.readInt();
		type = src.readInt();
		more = src.readString();
		today = src.readInt();
	}

	/**
	 * Rebuilds a SignDay by creating an empty instance and letting readFromParcel fill it in,
	 * which is why no constructor takes a Parcel.
	 */
	public static final Parcelable.Creator<SignDay> CREATOR = new Creator<SignDay>()
	{
		@Override
		public SignDay[] newArray(int size)
		{
			return new SignDay[size];
		}

		@Override
		public SignDay createFromParcel(Parcel source)
		{
			SignDay record = new SignDay();
			record.readFromParcel(source);
			return record;
		}
	};
}
