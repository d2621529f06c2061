package com.obbelix.bangbang.activity.feed;

/**
 * Reads the stored searches again from the start, as many as the list showed, after a search was
 * removed.
 */
class RefreshListTask extends LoadFeedsTask {

    RefreshListTask(FeedListFragment fragment) {
        super(fragment, true);
    }
}
