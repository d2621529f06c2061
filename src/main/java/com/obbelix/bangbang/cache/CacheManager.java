package com.obbelix.bangbang.cache;

import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.db.CollectDBHelper;

import java.util.List;

/**
 * The user's collected questions as the device keeps them (the COLLECT table), which the
 * collect screens fill page by page from the server and read by subject.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private CollectDBHelper store() {
        return CollectDBHelper.getInstance();
    }

    /** Stores the collect, in place of the one with its favourite id. */
    public void saveCollect(FeedCollect collect) {
        if (store().find(collect.getFavId()) != null) {
            store().update(collect);
        } else {
            store().save(collect);
        }
    }

    public FeedCollect getCollect(String favId) {
        return store().find(favId);
    }

    /** The collect of an answer; null when the answer isn't collected. */
    public FeedCollect getCache(String aid) {
        return store().findByAid(aid);
    }

    public List<String> getSubjects() {
        return store().getSubjectList();
    }

    /** The collects of a subject; subject 0 gives all. */
    public List<FeedCollect> getCollectsBySubject(int subject) {
        return store().getAllData(subject);
    }

    /**
     * The highest favourite id kept, from which the next page of collects is asked; 0 when none
     * is kept.
     */
    public long getLastOffset() {
        long offset = 0;
        List<FeedCollect> collects = store().getAllData();
        if (collects != null) {
            for (FeedCollect collect : collects) {
                try {
                    offset = Math.max(offset, Long.parseLong(collect.getFavId()));
                } catch (NumberFormatException e) {
                    // not a server id: skipped
                }
            }
        }
        return offset;
    }

    public void removeCollect(String favId) {
        store().delete(favId);
    }

    public void remove(String favId) {
        store().delete(favId);
    }

    public void clearAll() {
        store().deleteAll();
    }
}
