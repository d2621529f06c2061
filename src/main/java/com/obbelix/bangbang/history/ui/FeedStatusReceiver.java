package com.obbelix.bangbang.history.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An upload or search that changed a stored feed reloads the search history from the store, so
 * new rows show and changed rows show their new state.
 */
class FeedStatusReceiver extends BroadcastReceiver {

    private final HistoryListFragment fragment;

    FeedStatusReceiver(HistoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isAdded() && !fragment.isPageDestroyed()) {
            fragment.reloadFeeds();
        }
    }
}
