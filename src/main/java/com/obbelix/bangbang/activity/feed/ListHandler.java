package com.obbelix.bangbang.activity.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The search list's messages: 3, sent once the list is built, loads the first rows; 1, sent by
 * the rows with a tapped picture, goes on to the activity that shows it.
 */
class ListHandler extends Handler {

    private final FeedListFragment fragment;

    ListHandler(FeedListFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 3) {
            fragment.loadFeeds();
        } else if (msg.what == FeedHandler.SHOW_IMAGE && fragment.getHandler() != null) {
            fragment.getHandler().sendMessage(Message.obtain(fragment.getHandler(), msg.what, msg.obj));
        }
    }
}
