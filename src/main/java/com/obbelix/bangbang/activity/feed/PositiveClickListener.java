package com.obbelix.bangbang.activity.feed;

import android.content.DialogInterface;

import com.obbelix.bangbang.data.FeedDataManager;

/**
 * Confirms clearing the search history: every stored search goes and the list is emptied.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

    private final FeedListFragment fragment;

    PositiveClickListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        FeedDataManager.getInstance().clearFeeds();
        fragment.refreshList();
    }
}
