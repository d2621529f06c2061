/*
 * Result of uploading a share comment: an image string and a deprecated aid string, each with
 * plain accessors.
 */
package com.obbelix.bangbang.comm.model;

/**
 * 备注：晒一晒评论上传结果
 * 
 */
public class ShareCommentUploadResult extends BBObject {

	@Deprecated
	private String aid;

	private String img;

	public String getAid() {
		return aid;
	}

	public String getImg() {
		return img;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
