package com.obbelix.bangbang.activity.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The search result screen's main-thread handler: what is posted to it runs only while the screen
 * is still open.
 */
class FeedSearchHandler extends Handler {

    private final FeedSearchActivity activity;

    FeedSearchHandler(FeedSearchActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (!activity.isFinishing()) {
            super.dispatchMessage(msg);
        }
    }
}
