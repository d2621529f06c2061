/*
 * Groups collected questions under one domain string; getList returns the stored list of
 * FeedCollect entries, which is null when unset.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.SpecialFields;

import java.util.List;

@SpecialFields(names = "list")
public class FeedCollectList extends BBObject {
	private static final long serialVersionUID = 5455364479613928526L;

	private String domain;

	private List<FeedCollect> list;

	public String getDomain() {
		return domain;
	}

	public List<FeedCollect> getList() {
		return list;
	}

}
