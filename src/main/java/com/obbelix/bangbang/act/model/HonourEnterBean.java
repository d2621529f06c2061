/*
 * Holds the data for an honour entry point (an enabled flag, an image, a text and a URL), exposed
 * through plain getters and setters on a BBObject subclass.
 */
package com.obbelix.bangbang.act.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class HonourEnterBean extends BBObject {
	/**
	 * Stays false until setEnabled is called.
	 */
	private boolean enabled;
	private String img;
	private String text;
	private String url;

	public String getImg() {
		return img;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
