package com.obbelix.bangbang.views;

/**
 * Runs FeedLoadingView's callback once all frames of its animation have played.
 */
class FeedLoadingFinishRunnable implements Runnable {
    private final FeedLoadingView.LoadingCallback callback;

    FeedLoadingFinishRunnable(FeedLoadingView view, FeedLoadingView.LoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
