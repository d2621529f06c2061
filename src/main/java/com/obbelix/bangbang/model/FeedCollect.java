/*
 * Describes one collected question: its collection, feed and answer ids, a subject code and name,
 * a type, the question image and text, the answer text, a comment image and text, a star count, a
 * creation time, an avatar, a nickname, idx and sid strings, and fields kept on the device. Each
 * setter and getter reads or writes one field, with no checks. The idx, avatar and nickName fields
 * have neither accessor. The sid, userId, status, remark and textImageKey fields can only be set.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.SpecialFields;

import java.io.Serializable;

@SpecialFields(names = { "question", "answer" }, flags = { true, true })
public class FeedCollect extends BBObject implements Serializable {

	private static final long serialVersionUID = 7822880470580075243L;

	private String favId;

	private String fid;
	private String aid;

	private String domain;// 科目代号

	private String subject;// 科目名称

	// Zero until setType is called, since int fields default to 0.
	private int type;

	private String img;// 题目的图片路径

	private String question;// 题目的文字描述

	private String answer;// 答案的文字描述

	private String commentImg;

	private String commentText;

	// Stored exactly as passed to setStar; no range is enforced.
	private int star;

	private long createTime;

	private String avatar;

	private String nickName;

	private String idx;

	private String sid;

	// Kept on the device only: who collected it, its state, a note, and the cache key of the
	// picture that its text is drawn into.
	private String userId;

	// Zero until setStatus is called; no getter reads it back.
	private int status;

	private String remark;

	private String textImageKey;

	public void setStar(int star) {
		this.star = star;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getStar() {
		return star;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getFavId() {
		return favId;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getFid() {
		return fid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getImg() {
		return img;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getType() {
		return type;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getQuestion() {
		return question;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setCommentImg(String commentImg) {
		this.commentImg = commentImg;
	}

	public String getAnswer() {
		return answer;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getSubject() {
		return subject;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getDomain() {
		return domain;
	}

	public String getAid() {
		return aid;
	}

	public String getCommentImg() {
		return commentImg;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTextImageKey(String textImageKey) {
		this.textImageKey = textImageKey;
	}

}
