package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ConfigParam extends BBObject {
	private static final long serialVersionUID = 8521736339884431102L;

	public static class ConfigContent implements Serializable {
		private static final long serialVersionUID = -772314546261120810L;
		private String id;
		private String content;
		public boolean haschecked;//默认为false,视为未选中

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @return the content
		 */
		public String getContent() {
			return content;
		}

		/**
		 * Returns the content, so an option shows as its text wherever it is turned into a string.
		 */
		@Override
		public String toString() {
			return getContent();
		}
	}

	/**
	 * Maps each key to its list of options; null until filled.
	 */
	public HashMap<String, List<ConfigContent>> getKvList() {
		return kvList;
	}

	private HashMap<String, List<ConfigContent>> kvList;
}
