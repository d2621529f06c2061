/*
 * Holds a list of feed id strings, with no accessors.
 */
package com.obbelix.bangbang.model;

import java.util.ArrayList;

public class FeedIds extends BBObject {
	private static final long serialVersionUID = 2358365687710961948L;
	private ArrayList<String> fids;
}
