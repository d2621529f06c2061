/*
 * Holds one article comment with its author, target user, like state and counters, as public
 * fields that also have accessors. commentNum is private and changes only through setCommentNum,
 * setpFavNum and the add and reduce methods, so whichever of these runs last decides its value.
 */
package com.obbelix.bangbang.comp.model;

import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 备注：文章评论点赞
 * 
 */
public class CompComment extends BBObject {
	/**
	 * Fields are public, so other code may assign them directly, as toComment in CompComments
	 * does, instead of calling setters.
	 */
	public String id;
	public String article_id;
	public String comment_id;
	public String content;
	public String src_avatar;
	public String src_nick_name;
	public String add_time;
	public int level;
	/**
	 * Assigning this field directly skips the commentNum reset that setpFavNum performs.
	 */
	public String pFavNum;
	public String src_uid;
	public String src_phone;
	public String dst_uid;
	public String dst_phone;
	public String dst_nick_name;
	public int is_fav;// 文章点赞
	public String remark;
	public String favId;
	public String from;

	/**
	 * Local counter; setpFavNum overwrites it, so any count adjusted earlier is lost when pFavNum
	 * is set again.
	 */
	private int commentNum;
	public int totalReadCount;

	/**
	 * Adds one to the local count; past Integer.MAX_VALUE it wraps, as int arithmetic does.
	 */
	public void addCommentNum() {
		this.commentNum++;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getArticle_id() {
		return article_id;
	}

	public int getCommentNum() {
		return this.commentNum;
	}

	public String getComment_id() {
		return comment_id;
	}

	public String getContent() {
		return content;
	}

	public String getDst_nick_name() {
		return dst_nick_name;
	}

	public String getDst_phone() {
		return dst_phone;
	}

	public String getDst_uid() {
		return dst_uid;
	}

	public String getFavId() {
		return favId;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public int getIs_fav() {
		return is_fav;
	}

	public int getLevel() {
		return level;
	}

	public String getRemark() {
		return remark;
	}

	public String getSrc_avatar() {
		return src_avatar;
	}

	public String getSrc_nick_name() {
		return src_nick_name;
	}

	public String getSrc_phone() {
		return src_phone;
	}

	public String getSrc_uid() {
		return src_uid;
	}

	public int getTotalReadCount() {
		return this.totalReadCount;
	}

	public String getpFavNum() {
		return pFavNum;
	}

	/**
	 * Subtracts one with no floor, so calling it at 0 gives -1.
	 */
	public void reduceCommentNum() {
		this.commentNum--;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDst_nick_name(String dst_nick_name) {
		this.dst_nick_name = dst_nick_name;
	}

	public void setDst_phone(String dst_phone) {
		this.dst_phone = dst_phone;
	}

	public void setDst_uid(String dst_uid) {
		this.dst_uid = dst_uid;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSrc_avatar(String src_avatar) {
		this.src_avatar = src_avatar;
	}

	public void setSrc_nick_name(String src_nick_name) {
		this.src_nick_name = src_nick_name;
	}

	public void setSrc_phone(String src_phone) {
		this.src_phone = src_phone;
	}

	public void setSrc_uid(String src_uid) {
		this.src_uid = src_uid;
	}

	public void setTotalReadCount(int totalReadCount) {
		this.totalReadCount = totalReadCount;
	}

	/**
	 * Stores the string and also resets commentNum from it: "12" gives 12, while null, empty or
	 * non-numeric text such as "12a" leaves 0, because the parse error is dropped.
	 */
	public void setpFavNum(String pFavNum) {
		this.pFavNum = pFavNum;
		this.commentNum = 0;
		if (!TextUtils.isEmpty(pFavNum)) {
			try {
				this.commentNum = Integer.parseInt(pFavNum);
			} catch (NumberFormatException e) {
			}
		}
	}
}
