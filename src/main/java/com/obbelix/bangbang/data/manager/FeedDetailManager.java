package com.obbelix.bangbang.data.manager;

import com.obbelix.bangbang.model.FeedDetail;

/**
 * Adds a question that is being uploaded to the feed list; see {@link FeedManager}.
 */
public class FeedDetailManager {
    private static final FeedDetailManager instance = new FeedDetailManager();

    public static FeedDetailManager getInstance() {
        return instance;
    }

    public void addFeed(FeedDetail detail) {
        FeedManager.getInstance().addFeed(detail);
    }
}
