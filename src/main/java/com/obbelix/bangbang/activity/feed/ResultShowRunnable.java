package com.obbelix.bangbang.activity.feed;

import android.view.View;

/**
 * Shows the answers: a result that has just come in slides in over the loading view; one that
 * was known when the screen opened shows at once with its buttons.
 */
class ResultShowRunnable implements Runnable {

    private final FeedSearchActivity activity;
    private final boolean needReload;

    ResultShowRunnable(FeedSearchActivity activity, boolean needReload) {
        this.activity = activity;
        this.needReload = needReload;
    }

    @Override
    public void run() {
        if (needReload) {
            activity.playDetailAnimation();
        } else {
            if (activity.loadingView != null) {
                activity.loadingView.setVisibility(View.GONE);
            }
            activity.refreshButtons();
        }
    }
}
