/*
 * Pairs a feed id with a uid string; neither field has an accessor.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class FeedStatus implements Serializable {
	private static final long serialVersionUID = -5758122559715496039L;

	private String feedId;
	private String uid;

}
