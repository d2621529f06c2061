/*
 * Wraps a list of CommentCount entries, read through getList, which returns null when the list was
 * never set.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class CommentCountList extends BBObject {
	private static final long serialVersionUID = -5866166719148547086L;
	private List<CommentCount> list;

	public List<CommentCount> getList() {
		return list;
	}
}
