package com.obbelix.bangbang.db.dao;

import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.model.FeedDetail;

/**
 * The searched questions that the device keeps, under the names that the search and upload
 * screens use; see {@link FeedCacheManager}.
 */
public class FeedDetailDao {
    private static final FeedDetailDao instance = new FeedDetailDao();

    public static FeedDetailDao getInstance() {
        return instance;
    }

    public FeedDetail getFeedDetail(String feedId) {
        return FeedCacheManager.getInstance().get(feedId);
    }

    public void insertFeedDetail(FeedDetail detail) {
        FeedCacheManager.getInstance().saveFeedDetail(detail);
    }

    /** Keeps the detail under the question's id; a changed fid replaces the one it had. */
    public void updateFeedDetail(String feedId, FeedDetail detail) {
        if (!feedId.equals(detail.getFid())) {
            FeedDBHelper.getInstance().delete(feedId);
        }
        FeedCacheManager.getInstance().saveFeedDetail(detail);
    }
}
