package com.obbelix.bangbang.data.cache;

import com.obbelix.bangbang.cache.CacheManager;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.db.CollectDBHelper;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.model.FeedDetail;

/**
 * The searched questions and the collected answers that the device keeps, for the older screens,
 * which hold them as the model package's beans. They are the same rows that the newer screens
 * read: questions in the FEED table, collects in the COLLECT table.
 */
public class FeedCacheManager {
    private static final FeedCacheManager instance = new FeedCacheManager();

    public static FeedCacheManager getInstance() {
        return instance;
    }

    /** The searched question; null when it isn't kept. */
    public FeedDetail get(String fid) {
        return BeanCopier.copy(FeedDBHelper.getInstance().find(fid), FeedDetail.class);
    }

    /** Keeps the question, in place of the one with its id. */
    public void saveFeedDetail(FeedDetail detail) {
        com.obbelix.bangbang.comm.model.FeedDetail stored =
                BeanCopier.copy(detail, com.obbelix.bangbang.comm.model.FeedDetail.class);
        if (FeedDBHelper.getInstance().find(detail.getFid()) != null) {
            FeedDBHelper.getInstance().update(detail.getFid(), stored);
        } else {
            FeedDBHelper.getInstance().save(stored);
        }
    }

    /** The collect of an answer; null when the answer isn't collected. */
    public FeedCollect getCollect(String aid) {
        return BeanCopier.copy(CacheManager.getInstance().getCache(aid), FeedCollect.class);
    }

    public FeedCollect getCollectByAnswerId(String aid) {
        return getCollect(aid);
    }

    public void saveCollect(FeedCollect collect) {
        CacheManager.getInstance().saveCollect(BeanCopier.copy(collect, com.obbelix.bangbang.comm.model.FeedCollect.class));
    }

    public void insertCollect(FeedCollect collect) {
        saveCollect(collect);
    }

    public void deleteCollect(String favId) {
        CacheManager.getInstance().removeCollect(favId);
    }

    public void deleteByFavId(String favId) {
        CacheManager.getInstance().removeCollect(favId);
    }

    /** A collect was cancelled: it is dropped. */
    public void onCollectChanged(String favId) {
        CacheManager.getInstance().removeCollect(favId);
    }

    /** Drops the signed-out user's questions and collects. */
    public void clear() {
        FeedDBHelper.getInstance().deleteAll();
        CollectDBHelper.getInstance().deleteAll();
    }
}
