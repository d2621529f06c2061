/*
 * Holds one answer to a homework question: the question HTML, subject, answer id, knowledge-point
 * names and optional live-class and ad labels, plus share and feedbacked flags. It is Serializable
 * and cloneable.
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.comm.BBLog;

import java.io.Serializable;

/**
 * 解析反馈的回答
 */
public class FeedAnswer implements Serializable,Cloneable{
	
	private boolean share;// 是否分享作业
	private String subject;
	private String stem_html;// 作业内容
	private String answer;// 回答
	private String aid;
	private boolean feedbacked;
	
	private String pointName;// 知识点类名称
	private String pointSubjectName;// 知识点名称
	private String liveClass;// 邀请直播课标签
    private String liveAd;// 回答详情页广告

	
    @Override
    public FeedAnswer clone() {
    	try {
			// Object.clone gives a shallow copy, so the strings are shared with the source. If
			// cloning fails, a warning is logged and null is returned.
			return (FeedAnswer) super.clone();
		} catch (CloneNotSupportedException e) {
			BBLog.w("obbelix", e);
		}
		
		return null;
    }
	
	public String getSubject() {
		return subject;
	}
	public String getStem_html() {
		return stem_html;
	}
	public String getAnswer() {
		return answer;
	}
	public boolean isShare() {
		return share;
	}
	
	public void setShare(boolean share) {
		this.share = share;
	}
	
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setStem_html(String stem_html) {
		this.stem_html = stem_html;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getPointName() {
		return pointName;
	}

	public String getPointSubjectName() {
		return pointSubjectName;
	}

	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	
	public boolean isFeedbacked() {
		return feedbacked;
	}
	public void setFeedbacked(boolean feedbacked) {
		this.feedbacked = feedbacked;
	}
	public String getLiveClass() {
		return liveClass;
	}
	public void setLiveClass(String liveClass) {
		this.liveClass = liveClass;
	}
	public void setPointName(String pointName) {
		this.pointName = pointName;
	}
	public void setPointSubjectName(String pointSubjectName) {
		this.pointSubjectName = pointSubjectName;
	}

    public String getLiveAd() {
        return liveAd;
    }

    public void setLiveAd(String liveAd) {
        this.liveAd = liveAd;
    }
}
