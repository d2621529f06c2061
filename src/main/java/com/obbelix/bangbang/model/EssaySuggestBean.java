/*
 * Holds suggested essays as a list of entries that each carry only a title; getList returns the
 * stored list and each entry's getTitle its title, both null when unset.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class EssaySuggestBean extends BBObject {

	private static final long serialVersionUID = -5714711178870930474L;

	public static class EssaySuggest implements Serializable {

		private static final long serialVersionUID = 2523205170055082469L;
		private String title;

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
	}

	private List<EssaySuggest> list;

	/**
	 * @return the list
	 */
	public List<EssaySuggest> getList() {
		return list;
	}

}
