/*
 * Holds two guide image strings from the guide configuration, read and written only through plain
 * accessors. The fields sit at the end of the class, after their getters and setters.
 */
package com.obbelix.bangbang.home.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 新手引导图片json数据的映射
 */
public class GuideImgBean extends BBObject {
	public String getActivityGuide() {
		return activityGuide;
	}

	public String getLiteratureGuide() {
		return literatureGuide;
	}

	public void setActivityGuide(String activityGuide) {
		this.activityGuide = activityGuide;
	}

	public void setLiteratureGuide(String literatureGuide) {
		this.literatureGuide = literatureGuide;
	}

	private String activityGuide;// 活动引导图
	private String literatureGuide;// 文学引导图
}
