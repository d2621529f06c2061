/*
 * Holds a list of Feed entries under feedList, with no accessors.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class FeedList extends BBObject {
	private static final long serialVersionUID = -8344019915349134545L;
	private List<Feed> feedList;
}
