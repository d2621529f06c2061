/*
 * Extends BaseFeed with a picture-based entry: image address, text, tag id, status and status
 * text, a wrong-question marker, an upload flag, an update time and the image domain. The
 * overridden feed methods map onto these fields. The title is the image address and the
 * description is the status text. The link and the feed type are both derived through AppUrls from
 * the inherited subject field, always passing true.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.common.AppUrls;

public class Feed extends BaseFeed {

	private static final long serialVersionUID = 1555118158659878949L;

	private String img;// 图片地址
	private String text;// 文字描述
	private String tagId;// 本条信息的Id
	private String stats;// 信息的状态
	private String statsDsc;// 状态描述
	private String isWrong;// 是否已标为错题
	/**
	 * Starts false; setHasUpload changes it and getHasUpload reads it back.
	 */
	private boolean hasUpload = false;
	private String updateTime;
	private String domain;// 图片所在的域名

	public void setHasUpload(boolean hasUpload) {
		this.hasUpload = hasUpload;
	}

	public void setImg(String img) {
		this.img = img;
	}

	@Override
	public String getTitle() {
		return getImg();
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getDescription() {
		return getStatsDsc();
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	@Override
	public String getLink() {
		return AppUrls.getSubjectLink(subject, true);
	}

	public void setStats(String stats) {
		this.stats = stats;
	}

	@Override
	public int getFeedType() {
		return AppUrls.getSubjectType(subject, true);
	}

	public void setStatsDsc(String statsDsc) {
		this.statsDsc = statsDsc;
	}

	public String getImg() {
		return img;
	}

	public String getText() {
		return text;
	}

	public String getTagId() {
		return tagId;
	}

	public String getStats() {
		return stats;
	}

	public String getStatsDsc() {
		return statsDsc;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean getHasUpload() {
		return hasUpload;
	}
}
