package com.obbelix.bangbang.data;

import com.obbelix.bangbang.comm.model.Feed;
import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.db.FeedDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's stored searches, as the search history reads and edits them.
 */
public class FeedDataManager {

    private static FeedDataManager instance;

    public static synchronized FeedDataManager getInstance() {
        if (instance == null) {
            instance = new FeedDataManager();
        }
        return instance;
    }

    /**
     * Up to count searches from position offset, newest first. A row keeps its first answer's
     * knowledge point, so the list can show it.
     */
    public List<Feed> queryFeeds(int offset, int count) {
        List<FeedDetail> stored = FeedDBHelper.getInstance().getAllData();
        List<Feed> page = new ArrayList<Feed>();
        for (int i = stored.size() - 1 - offset; i >= 0 && page.size() < count; i--) {
            FeedDetail item = stored.get(i);
            List<FeedAnswer> answers = item.getAnswers();
            if (answers != null && !answers.isEmpty() && answers.get(0) != null) {
                item.setPointSubjectName(answers.get(0).getPointSubjectName());
                item.setPointName(answers.get(0).getPointName());
            }
            page.add(item);
        }
        return page;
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
