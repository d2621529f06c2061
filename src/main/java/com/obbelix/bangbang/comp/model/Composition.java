/*
 * List entry for a model-reading article: tags, title, summary, read count as text, article id,
 * word count and a property string, each with plain accessors.
 */
package com.obbelix.bangbang.comp.model;

import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * 范读列表数据
 */
public class Composition extends BBObject {
	/**
	 * Null until setTags runs; getTags returns this same list, not a copy.
	 */
	private List<CompositionTag> tags;
	private String title;// 标题
	private String summary;// 摘要
	private String readNum;// 文章阅读量
	private String articleId;// 文章ID
	private int wordsNum;// 文章字数
	private String property;

	public String getArticleId() {
		return articleId;
	}

	public String getProperty() {
		return property;
	}

	public String getReadNum() {
		return this.readNum;
	}

	public String getSummary() {
		// Returns "" in place of a null or empty summary; the other getters return their fields as
		// stored, null included.
		return TextUtils.isEmpty(this.summary) ? "" : this.summary;
	}

	public List<CompositionTag> getTags() {
		return this.tags;
	}

	public String getTitle() {
		return this.title;
	}

	public int getWordsNum() {
		return this.wordsNum;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTags(List<CompositionTag> tags) {
		this.tags = tags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWordsNum(int wordsNum) {
		this.wordsNum = wordsNum;
	}
}
