package com.obbelix.bangbang.history.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 3, sent once the search history tab is built, loads its rows.
 */
class FeedHandler extends Handler {

    private final HistoryListFragment fragment;

    FeedHandler(HistoryListFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 3 && fragment.isAdded()) {
            fragment.loadFeeds();
        }
    }
}
