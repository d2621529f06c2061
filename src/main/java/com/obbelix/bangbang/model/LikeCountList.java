/*
 * Wraps a list of LikeCount entries, read through getList.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class LikeCountList extends BBObject {
	private static final long serialVersionUID = -5866166719148547086L;
	private List<LikeCount> list;

	public List<LikeCount> getList() {
		return list;
	}
}
