package com.obbelix.bangbang.model;

import com.obbelix.annotation.SpecialFields;

import java.io.Serializable;
import java.util.List;

/**
 * These names match field names below, so renaming list needs the same change here.
 */
@SpecialFields(names = { "list" })
public class EssayDetailBean extends BBObject {

	private static final long serialVersionUID = 5661817532051066614L;
	private String title;// 文章标题
	private String articleId;// 文章Id
	private List<EssayContent> list;
	private List<EssayTag> tags;
	private String remark;

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(List<EssayContent> list) {
		this.list = list;
	}

	/**
	 * @param articleId
	 *            the articleId to set
	 */
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the articleId
	 */
	public String getArticleId() {
		return articleId;
	}

	/**
	 * @return the list
	 */
	public List<EssayContent> getList() {
		return list;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	// One tag of the essay; it declares no accessor.
	public static class EssayTag implements Serializable {
		private static final long serialVersionUID = -7096087754069615070L;
		private String tag;// 标签
	}

	// Declaring the one-argument constructor removes the implicit no-argument one, so it is
	// written out; deleting it breaks any no-argument construction.
	public static class EssayContent implements Serializable {

		private static final long serialVersionUID = 8874847213271067694L;
		private String content;

		public EssayContent() {

		}

		public EssayContent(String content) {
			this.content = content;
		}

		/**
		 * @return the content
		 */
		public String getContent() {
			return content;
		}

	}
}
