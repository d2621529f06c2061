/*
 * Holds a list of hot essay tags, each only a keyword string; callers read getList and then each
 * entry's getKeywords, and either may be null.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class EssayHotTagBean extends BBObject {

	private static final long serialVersionUID = -6890666285449114301L;

	public static class EssayHotTag implements Serializable {

		private static final long serialVersionUID = -7726387054314998951L;
		private String keywords;

		public String getKeywords() {
			return keywords;
		}

	}

	private List<EssayHotTag> list;

	public List<EssayHotTag> getList() {
		return list;
	}

}
