/*
 * Bundles a red-paper title and content text with one CommShareModel share item, all read through
 * plain getters that return the stored values.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.comm.model.CommShareModel;

public class LiveEndEnvelopeInfo extends BBObject {

	private static final long serialVersionUID = -8866155234194761915L;

	private String redPaperTitle;
	private String redPaperContent;
	private CommShareModel.CommShareItem shareInfo;

	public String getRedPaperTitle() {
		return redPaperTitle;
	}

	public String getRedPaperContent() {
		return redPaperContent;
	}

	public CommShareModel.CommShareItem getShareInfo() {
		return shareInfo;
	}
	
}
