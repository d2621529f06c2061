/*
 * Wraps one list of Theme items for the share topic list; it is null until setThemeList runs.
 */
package com.obbelix.bangbang.comm.model;

import java.util.List;

/**
 * 备注：晒一晒话题列表
 * 
 */
public class ThemeListBean extends BBObject {
	private List<Theme> themeList;

	public List<Theme> getThemeList() {
		return themeList;
	}

	public void setThemeList(List<Theme> themeList) {
		this.themeList = themeList;
	}

}
