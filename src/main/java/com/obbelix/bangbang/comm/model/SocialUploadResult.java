/*
 * Upload result holding an image string, a sid string and a long createTime; the values are only
 * stored and returned.
 */
package com.obbelix.bangbang.comm.model;

/**
 * 备注：上传返回结果
 * 
 */
public class SocialUploadResult extends BBObject {
	private String img;
	private String sid;
	/**
	 * Long that stays 0 until set; no unit is fixed here.
	 */
	private long createTime;

	public long getCreateTime() {
		return this.createTime;
	}

	public String getImg() {
		return this.img;
	}

	public String getSid() {
		return this.sid;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
