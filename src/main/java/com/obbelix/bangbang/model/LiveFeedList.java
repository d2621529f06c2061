/*
 * Turns the raw server list of LiveFeedResponse into LiveFeed objects on the first call to
 * getRealList and caches the result.
 */
package com.obbelix.bangbang.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于接收back传输的直播列表数据结构
 *
 */
public class LiveFeedList extends BBObject {

	private static final long serialVersionUID = 5229911711599945279L;
	private List<LiveFeedResponse> list;
	private List<LiveFeed> realList;

	public List<LiveFeed> getRealList() {
		// A non-empty cached result is returned at once; an empty one is rebuilt, and with list
		// already null the rebuild yields an empty list again.
		if (realList != null && realList.size() > 0) {
			return realList;
		}
		realList = new ArrayList();
		// 原始列表转换后即被释放，再次调用时可能已为null
		if (list != null) {
			for (LiveFeedResponse response : list) {
				LiveFeed feed = new LiveFeed();
				String orderId = response.getOrderId();
				feed.setFid(orderId);
				feed.setCreateTime(response.getCreateTime());
				feed.setDrawPages(response.getTeacherImgList());
				feed.setStatus(response.getStatus());
				feed.setReason(response.getReason());
				feed.setSubject(response.getSubject());
				List<LiveImage> liveImages = new ArrayList<LiveImage>();
				for (String imgPath : response.getUserImgList()) {
					// Each user image becomes an uploaded LiveImage keyed by the order id, e.g.
					// two paths give two images with that fid.
					LiveImage liveImage = new LiveImage(orderId, imgPath, LiveImage.UPLOAD_SUCCESS);
					liveImages.add(liveImage);
				}
				feed.setImageList(liveImages);
				realList.add(feed);
			}
			list.clear();
			list = null;
		}
		return realList;
	}

}
