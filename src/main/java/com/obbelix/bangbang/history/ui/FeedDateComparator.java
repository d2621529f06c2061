package com.obbelix.bangbang.history.ui;

import com.obbelix.bangbang.comm.model.BaseFeed;

import java.util.Comparator;

/**
 * Orders history rows newest first by their creation time; a row without a time goes last.
 */
class FeedDateComparator implements Comparator<BaseFeed> {

    FeedDateComparator(HIstoryBaseListFragment fragment) {
    }

    @Override
    public int compare(BaseFeed lhs, BaseFeed rhs) {
        long left = seconds(lhs);
        long right = seconds(rhs);
        return left < right ? 1 : (left == right ? 0 : -1);
    }

    static long seconds(BaseFeed feed) {
        try {
            return Long.parseLong(feed.getCreateTime());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
