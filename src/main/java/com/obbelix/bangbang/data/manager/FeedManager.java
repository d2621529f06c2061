package com.obbelix.bangbang.data.manager;

import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.model.FeedDetail;

/**
 * The questions of the feed list, kept on the device; see {@link FeedCacheManager}.
 */
public class FeedManager {
    private static final FeedManager instance = new FeedManager();

    public static FeedManager getInstance() {
        return instance;
    }

    /** The question; null when it isn't kept. */
    public FeedDetail getFeed(String fid) {
        return FeedCacheManager.getInstance().get(fid);
    }

    public void addFeed(FeedDetail feed) {
        FeedCacheManager.getInstance().saveFeedDetail(feed);
    }

    public void deleteFeed(String fid) {
        FeedDBHelper.getInstance().delete(fid);
    }

    public void removeFeed(String fid) {
        FeedDBHelper.getInstance().delete(fid);
    }
}
