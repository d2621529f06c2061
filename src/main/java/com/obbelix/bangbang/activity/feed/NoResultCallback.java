package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.views.FeedLoadingView;

/**
 * The no-result animation has played: the buttons to search again are offered.
 */
class NoResultCallback implements FeedLoadingView.LoadingCallback {

    private final FeedSearchActivity activity;

    NoResultCallback(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        if (!activity.isFinishing()) {
            activity.refreshButtons();
        }
    }
}
