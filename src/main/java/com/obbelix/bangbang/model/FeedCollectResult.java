/*
 * Answers a collect action with a collection id, a creation time, an answer id, an index and a
 * remark; aid is the only field with a setter, and index has no accessor.
 */
package com.obbelix.bangbang.model;

public class FeedCollectResult extends BBObject {
	private static final long serialVersionUID = 459068060697263428L;

	private String favId;

	private long createTime;

	private String aid;

	private int index;

	private String remark;

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getFavId() {
		return favId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getRemark() {
		return remark;
	}

	public String getAid() {
		return aid;
	}

}
