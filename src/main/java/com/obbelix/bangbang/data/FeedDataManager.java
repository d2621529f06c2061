package com.obbelix.bangbang.data;

import com.obbelix.bangbang.comm.model.Feed;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.db.FeedDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's searched questions, as the upload of each photo stores them (the FEED
 * table), for the search history.
 */
public class FeedDataManager {
    private static final FeedDataManager instance = new FeedDataManager();

    public static FeedDataManager getInstance() {
        return instance;
    }

    /**
     * Up to count questions from the offset, the latest first.
     */
    public List<Feed> queryFeeds(int offset, int count) {
        List<FeedDetail> all = FeedDBHelper.getInstance().getAllData();
        Collections.reverse(all);
        List<Feed> feeds = new ArrayList<Feed>();
        for (int i = offset; i < all.size() && i < offset + count; i++) {
            feeds.add(all.get(i));
        }
        return feeds;
    }

    public Feed getFeed(String fid) {
        return FeedDBHelper.getInstance().find(fid);
    }

    public void deleteFeed(String fid) {
        FeedDBHelper.getInstance().delete(fid);
    }

    public void clearFeeds() {
        FeedDBHelper.getInstance().deleteAll();
    }

    public int getFeedCount() {
        return FeedDBHelper.getInstance().getCount();
    }
}
