/*
 * Extends Feed with detail data: a live flag, an int social value, the list of FeedAnswer entries,
 * a list string, its own domain, an upload-pending flag and a user id. clone is routed to
 * deepCopy. deepCopy copies the object and then gives the copy a new answer list made of copied
 * answers, so changing the copy's answers leaves the original's untouched.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.SpecialFields;

import java.util.ArrayList;
import java.util.List;

@SpecialFields(names = "answers")
public class FeedDetail extends Feed implements Cloneable {
	private static final long serialVersionUID = 7277524574692871679L;
	private boolean liveAble;
	private int hasSocial;
	private List<FeedAnswer> answers;
	private String list;
	/**
	 * Separate from Feed's private domain: the getDomain and setDomain here override Feed's and
	 * touch only this field.
	 */
	private String domain;// 科目
	// The picture is still to be uploaded; kept under the stored feed's name.
	private boolean needUpload;
	private String userId;

	public void setHasSocial(int hasSocial) {
		this.hasSocial = hasSocial;
	}

	public void setAnswers(List<FeedAnswer> answers) {
		this.answers = answers;
	}


	public void setLiveAble(boolean liveAble) {
		this.liveAble = liveAble;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return deepCopy();
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public boolean needUpload() {
		return needUpload;
	}

	public void setUploading(boolean uploading) {
		this.needUpload = uploading;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<FeedAnswer> getAnswers() {
		return answers;
	}

	public int getHasSocial() {
		return hasSocial;
	}

	public boolean getLiveAble() {
		return liveAble;
	}

	@Override
	public String toString() {
		return "fid = " + getFid() + ", stats = " + getStats() + ", img = "
				+ getImg() + ", text = " + getText();
	}

	public FeedDetail deepCopy() {
		FeedDetail copy = null;
		try {
			// If this throws CloneNotSupportedException, the trace is printed and deepCopy returns
			// null.
			copy = (FeedDetail) super.clone();
			// For example, answers [a, null, b] become a new list [copy of a, copy of b], so null
			// entries are dropped; a null list stays null on the copy.
			if (answers != null) {
				List<FeedAnswer> answerCopies = new ArrayList<FeedAnswer>();
				for (FeedAnswer a : answers) {
					if (a != null) {
						answerCopies.add(a.copy());
					}
				}
				copy.setAnswers(answerCopies);
			} else {
				copy.setAnswers(null);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

}
