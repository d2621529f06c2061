/*
 * Wraps one LiveFeedResponse order together with a domain string, both readable only through
 * getters.
 */
package com.obbelix.bangbang.model;

public class LiveFeedDetailResponse extends BBObject {
	private static final long serialVersionUID = -8100441423181044418L;
	private LiveFeedResponse orderInfo;
	private String domain;

	public LiveFeedResponse getOrderInfo() {
		return orderInfo;
	}

	public String getDomain() {
		return domain;
	}
}
