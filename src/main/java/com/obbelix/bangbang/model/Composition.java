package com.obbelix.bangbang.model;

import java.util.List;

/**
 * Summary of one article. wordsNum is a primitive int, so it reads 0 when never set.
 */
public class Composition extends BBObject {
	private static final long serialVersionUID = -1433743889191007665L;
	private String articleId;
	private String title;
	private String summary;
	private int wordsNum;
	private List<CompositionTag> tags;

	/**
	 * @return the articleId
	 */
	public String getArticleId() {
		return articleId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @return the wordsNum
	 */
	public int getWordsNum() {
		return wordsNum;
	}

}
