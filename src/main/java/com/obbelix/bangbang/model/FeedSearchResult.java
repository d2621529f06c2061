/*
 * Carries the outcome of a feed search: the answers found, a domain, a status and status text, an
 * image address, a feed id and a live flag. The status, status text, image address and feed id can
 * be both set and read. The answers, domain and live flag can only be read.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.SpecialFields;

import java.util.List;

@SpecialFields(names = "answers")
public class FeedSearchResult extends BBObject {

	private static final long serialVersionUID = -8082000832804800655L;
	private List<FeedAnswer> answers;
	private String domain;
	private String stats;// 信息的状态
	private String statsDsc;// 状态描述
	private String imgUrl;
	private String fid;
	private boolean liveAble;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setStats(String stats) {
		this.stats = stats;
	}

	public String getFid() {
		return fid;
	}

	public void setStatsDsc(String statsDsc) {
		this.statsDsc = statsDsc;
	}

	public List<FeedAnswer> getAnswers() {
		return answers;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDomain() {
		return domain;
	}

	public String getStats() {
		return stats;
	}

	public String getStatsDsc() {
		return statsDsc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public boolean getLiveAble() {
		return liveAble;
	}

}
