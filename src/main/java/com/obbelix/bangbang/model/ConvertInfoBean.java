/*
 * Holds exchange details: a display text, a qq string, an int balance and a ratio that is kept as
 * text but read back as a float.
 */
package com.obbelix.bangbang.model;

import android.text.TextUtils;

public class ConvertInfoBean extends BBObject {

	private static final long serialVersionUID = 5411088131999345301L;

	private String exchangeText;
	private String qq;

	private int balance;
	private String ratio;

	public String getExchangeText() {
		return exchangeText;
	}

	public String getQq() {
		return qq;
	}

	public int getBalance() {
		return balance;
	}

	/**
	 * Falls back to 10 when ratio is null or empty, and "2.5" gives 2.5; a non-numeric text makes
	 * parseFloat throw NumberFormatException, which this method does not catch.
	 */
	public float getRatio() {
		float f = 10;
		if (!TextUtils.isEmpty(ratio)) {
			f = Float.parseFloat(ratio);

		}
		return f;
	}
}
