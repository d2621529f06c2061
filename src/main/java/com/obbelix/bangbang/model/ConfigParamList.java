/*
 * Maps configuration keys to string values; getKvList returns the stored map itself, so changes
 * made to it show up in this object.
 */
package com.obbelix.bangbang.model;

import java.util.Map;

public class ConfigParamList extends BBObject {
	private static final long serialVersionUID = -6442180885360926875L;
	private Map<String, String> kvList;

	/**
	 * @return the kvList
	 */
	public Map<String, String> getKvList() {
		return kvList;
	}
}
