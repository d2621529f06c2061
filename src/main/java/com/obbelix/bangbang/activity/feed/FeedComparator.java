package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.model.BaseFeed;

import java.util.Comparator;

/**
 * Orders feed rows newest first by their creation time; a row without a time goes last.
 */
class FeedComparator implements Comparator<BaseFeed> {

    FeedComparator(BaseFeedListFragment fragment) {
    }

    @Override
    public int compare(BaseFeed lhs, BaseFeed rhs) {
        long left = seconds(lhs);
        long right = seconds(rhs);
        return left < right ? 1 : (left == right ? 0 : -1);
    }

    private static long seconds(BaseFeed feed) {
        try {
            return Long.parseLong(feed.getCreateTime());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
