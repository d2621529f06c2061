/*
 * Holds the single sid string returned for a share.
 */
package com.obbelix.bangbang.comm.model;

public class ShareResult extends BBObject {
	private String sid;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

}
