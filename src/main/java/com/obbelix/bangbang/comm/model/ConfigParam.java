package com.obbelix.bangbang.comm.model;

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

		public ConfigContent() {
		}

		public ConfigContent(String id, String content) {
			this.id = id;
			this.content = content;
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * The id under the name that selection maps use.
		 */
		public String getKey() {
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

	/**
	 * The options under "commentReasonList"; null when the answer has none.
	 */
	public List<ConfigContent> getCommentReasonList() {
		return kvList == null ? null : kvList.get("commentReasonList");
	}

	private HashMap<String, List<ConfigContent>> kvList;
}
