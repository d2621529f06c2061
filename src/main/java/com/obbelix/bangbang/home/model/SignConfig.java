/*
 * Holds the sign-in settings: texts and icons for the signed and unsigned states, a web page URL
 * and title, and an on/off switch stored as a string. The text getters fall back to built-in
 * labels when the stored text is null or empty, and getOnoff turns the switch string into a
 * boolean.
 */
package com.obbelix.bangbang.home.model;

import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 签到的配置信息
 */
public class SignConfig extends BBObject {
	private String signedText;

	private String unsignedText;

	private String signedIcon;

	private String unsignedIcon;

	private String power;// 开关，1为开，其他为关

	private String h5Url;
	
	private String h5Title;
	
	public String getH5Title() {
		return h5Title;
	}

	public String getH5Url() {
		return h5Url;
	}

	/**
	 * Only a value that parses to exactly 1 counts as on. "1" and "01" give true. null, "", "2", "
	 * 1" and "abc" give false; the last two because parseInt throws and value is reset to 0.
	 */
	public boolean getOnoff() {
		int value = 0;
		if (!TextUtils.isEmpty(power)) {
			try {
				value = Integer.parseInt(power);
			} catch (NumberFormatException e) {
				value = 0;
			}
		}
		if (value == 1) {
			return true;
		} else {
			return false;
		}
	}

	public String getPower() {
		return power;
	}

	public String getSignedIcon() {
		return signedIcon;
	}

	public String getSignedText() {
		// A null or empty signedText falls back to the built-in label, so this getter never
		// returns an empty string.
		return TextUtils.isEmpty(signedText) ? "已签到" : signedText;
	}

	public String getUnsignedIcon() {
		return unsignedIcon;
	}

	public String getUnsignedText() {
		// Same fallback as getSignedText, using the unsigned label.
		return TextUtils.isEmpty(unsignedText) ? "签个到！" : unsignedText;
	}

	public void setH5Title(String h5Title) {
		this.h5Title = h5Title;
	}
	
	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public void setSignedIcon(String signedIcon) {
		this.signedIcon = signedIcon;
	}

	public void setSignedText(String signedText) {
		this.signedText = signedText;
	}

	public void setUnsignedIcon(String unsignedIcon) {
		this.unsignedIcon = unsignedIcon;
	}

	public void setUnsignedText(String unsignedText) {
		this.unsignedText = unsignedText;
	}

}
