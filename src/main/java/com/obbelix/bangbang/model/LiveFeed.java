/*
 * Adapts a live order to BaseFeed: the title is the first image's path, and the description is a
 * fixed text picked from the reason code. The link and feed type come from AppUrls using the
 * inherited subject, and LiveFeedList fills the object through the setters.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.common.AppUrls;

import java.util.List;

public class LiveFeed extends BaseFeed {

	private static final long serialVersionUID = 7277524574692871679L;
	public static final int STATUS_NO_SOLVE = 0;
	public static final int STATUS_SOLVED = 1;

	private static final String STATUS_TEXT_NO_SOLVE = "答疑中断";
	private static final String STATUS_TEXT_SOLVED = "答疑完成";

	private int status;
	private int reason;
	private List<LiveImage> imageList;
	private List<String> drawPages;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setImageList(List<LiveImage> imageList) {
		this.imageList = imageList;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setDrawPages(List<String> drawPages) {
		this.drawPages = drawPages;
	}

	@Override
	public String getTitle() {
		// Null when imageList is null or empty.
		return null != imageList && imageList.size() > 0 ? imageList.get(0).getImgPath() : null;
	}

	@Override
	public String getDescription() {
		// Only reason 211 gives the solved text; any other code, including an unset 0, gives the
		// interrupted one.
		if (reason == 211) {//正常结束的
			return STATUS_TEXT_SOLVED;
		} else {
			return STATUS_TEXT_NO_SOLVE;
		}
	}

	@Override
	public String getLink() {
		return AppUrls.getSubjectUrl(subject, true);
	}

	@Override
	public int getFeedType() {
		return AppUrls.getSubjectType(subject, true);
	}

}
