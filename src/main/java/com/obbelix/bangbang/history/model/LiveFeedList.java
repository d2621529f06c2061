/*
 * Turns the server's LiveFeedResponse list into LiveFeed items on the first call to getList, then
 * drops the responses. setList supplies the raw list and getList converts it once. getRealList and
 * setRealList read or replace the converted list directly, with no conversion.
 */
package com.obbelix.bangbang.history.model;

import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.live.model.LiveFeedResponse;
import com.obbelix.bangbang.live.model.LiveImage;

import java.util.ArrayList;
import java.util.List;

public class LiveFeedList extends BBObject {
    private List<LiveFeedResponse> responseList;
    private List<LiveFeed> feedList;

    /**
     * The list is built once from responseList. It is rebuilt only while feedList is null, or
     * empty while responseList is still held, so setList must be called before the first call.
     */
    public List<LiveFeed> getList() {
        if (feedList == null || (feedList.size() <= 0 && responseList != null)) {
            feedList = new ArrayList<>();
            // Each response yields one LiveFeed. For example, two responses with three user images
            // each give two feeds, each holding three LiveImage entries tagged with that
            // response's fid and 0.
            for (LiveFeedResponse liveFeedResponse : responseList) {
                LiveFeed liveFeedItem = new LiveFeed();
                String fid = liveFeedResponse.getFid();
                liveFeedItem.setFid(fid);
                liveFeedItem.setCreateTime(liveFeedResponse.getCreateTime());
                liveFeedItem.setDrawPages(liveFeedResponse.getTeacherImgList());
                liveFeedItem.setStatus(liveFeedResponse.getStatus());
                liveFeedItem.setReason(liveFeedResponse.getReason());
                liveFeedItem.setSubject(liveFeedResponse.getSubject());
                List<LiveImage> images = new ArrayList<>();
                for (String str : liveFeedResponse.getUserImgList()) {
                    images.add(new LiveImage(fid, str, 0));
                }
                liveFeedItem.setImageList(images);
                feedList.add(liveFeedItem);
            }
            // Clearing empties the very list passed to setList, since only its reference was
            // stored. Nulling it stops a later call from rebuilding an empty result again.
            responseList.clear();
            responseList = null;
        }
        return feedList;
    }

    public List<LiveFeed> getRealList() {
        return feedList;
    }

    public void setList(List<LiveFeedResponse> responseList) {
        this.responseList = responseList;
    }

    public void setRealList(List<LiveFeed> feedList) {
        this.feedList = feedList;
    }
}
