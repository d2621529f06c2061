package com.obbelix.bangbang.activity.feed;

/**
 * Opens the knowledge point that a link in a collected answer names.
 */
class OverrideUrlRunnable implements Runnable {

    private final FeedCollectDetailActivity.FeedDetailFragment page;
    private final String url;

    OverrideUrlRunnable(FeedCollectDetailActivity.FeedDetailFragment page, String url) {
        this.page = page;
        this.url = url;
    }

    @Override
    public void run() {
        page.openTestCenter(url);
    }
}
