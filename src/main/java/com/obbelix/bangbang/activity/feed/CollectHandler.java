package com.obbelix.bangbang.activity.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 2 makes its subject (obj) the one that the collection list shows, and loads it.
 */
class CollectHandler extends Handler {

    private final FeedCollectFragment fragment;

    CollectHandler(FeedCollectFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2 && msg.obj instanceof Integer) {
            FeedCollectFragment.currentType = (Integer) msg.obj;
            fragment.loadCollects(FeedCollectFragment.currentType);
        }
    }
}
