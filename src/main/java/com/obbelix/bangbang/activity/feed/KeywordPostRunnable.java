package com.obbelix.bangbang.activity.feed;

/**
 * Once the question's text is laid out, the answers open below it.
 */
class KeywordPostRunnable implements Runnable {

    private final FeedSearchActivity activity;

    KeywordPostRunnable(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchView.setBottomHeight(activity.searchText.getHeight(), true);
    }
}
