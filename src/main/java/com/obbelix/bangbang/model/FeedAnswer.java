/*
 * Holds one answer of a feed: the stem HTML, an answer id, a subject, the answer text and a share
 * flag. Cloning goes through copy, which makes a field-by-field copy. The String fields are shared
 * between the two objects and the share flag is copied by value.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

// 对应和feed中的answers字段中
public class FeedAnswer implements Serializable, Cloneable {
	private static final long serialVersionUID = -5573166786694366171L;

	private String stem_html;
	private String aid;
	private String subject;// 问题所在科目,对应answers中的subject字段
	private String answer;
	private boolean isShare;

	public String getStemHtml() {
		return stem_html;
	}

	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}

	public String getAnswer() {
		return answer;
	}

	public String getSubject() {
		return subject;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public String getAid() {
		return aid;
	}

	public boolean getShare() {
		return isShare;
	}

	public FeedAnswer copy() {
		FeedAnswer copy = null;
		// Object.clone throws this only for classes that do not implement Cloneable; this class
		// does, so copy returns a filled object and clone never throws.
		try {
			copy = (FeedAnswer) super.clone();

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
}
