/*
 * Holds one saved paragraph: article id, paragraph index, title, content and the time it was
 * saved. Instances sort newest first and match by article id plus index.
 */
package com.obbelix.bangbang.comp.model;

import java.io.Serializable;

public class Clips implements Serializable, Comparable<Clips> {

	private String articleId;// 文章ID
	private int articleIndex;// 段落索引
	private String articleTitle;// 文章标题
	private String content;
	private long createTime;// 加入收藏夹的时间

	/**
	 * Same newest-first rule as Clip: older than the argument gives 1, equal times give 0, and
	 * newer or null gives -1.
	 */
	public int compareTo(Clips clips) {
		if (clips != null && createTime <= clips.createTime) {
			return createTime < clips.createTime ? 1 : 0;
		} else {
			return -1;
		}
	}

	/**
	 * equals方法<br>
	 * -判断两个对象是否相等
	 * 
	 * @param o
	 *            -需要比较的对象
	 * @return -如果相等返回true，否则返回false
	 * 
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else {
			Clips p = (Clips) o;
			// Equal only when articleId is non-null and equal and articleIndex matches; otherwise
			// object identity decides.
			if (articleId == null || !articleId.equals(p.getArticleId())
					|| articleIndex != p.articleIndex) {
				return super.equals(o);
			}
			return true;
		}
	}

	public String getArticleId() {
		return articleId;
	}

	public int getArticleIndex() {
		return articleIndex;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public int hashCode() {
		// Uses only articleId, so paragraphs of one article share a hash and equals tells them
		// apart by index.
		int prime = 31;
		return articleId == null ? super.hashCode() : prime + articleId.hashCode();
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setArticleIndex(int articleIndex) {
		this.articleIndex = articleIndex;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
