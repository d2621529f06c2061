/*
 * Holds the daily statistics for the home screen: likes received, items published, visits, and two
 * URL strings, all through plain accessors. HomePresenterImpl shows it, caches its toString()
 * form, and later parses that cached string back into this class.
 */
package com.obbelix.bangbang.home.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 每日信息数据
 */
public class DailyInfoBean extends BBObject {
	private int favorNum;// 被点赞个数
	private int publishNum;// 发布个数
	private int visitorNum;// 被访问数
	/**
	 * Nothing in this class reads these URLs; callers fetch them through the getters.
	 */
	private String visitorUrl;

	private String publishUrl;

	public int getFavorNum() {
		return favorNum;
	}

	public int getPublishNum() {
		return publishNum;
	}

	public String getPublishUrl() {
		return publishUrl;
	}

	public int getVisitorNum() {
		return visitorNum;
	}

	public String getVisitorUrl() {
		return visitorUrl;
	}

	public void setFavorNum(int favorNum) {
		this.favorNum = favorNum;
	}

	public void setPublishNum(int publishNum) {
		this.publishNum = publishNum;
	}

	public void setPublishUrl(String publishUrl) {
		this.publishUrl = publishUrl;
	}

	public void setVisitorNum(int visitorNum) {
		this.visitorNum = visitorNum;
	}

	public void setVisitorUrl(String visitorUrl) {
		this.visitorUrl = visitorUrl;
	}
}
