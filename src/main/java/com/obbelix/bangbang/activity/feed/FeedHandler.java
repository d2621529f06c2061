package com.obbelix.bangbang.activity.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbelix.bangbang.model.ImageArg;

/**
 * The feed list pages' messages to their activity: 1 shows the tapped picture full screen,
 * 2 follows a change of the current page's rows with the clear menu.
 */
class FeedHandler extends Handler {

    static final int SHOW_IMAGE = 1;
    static final int UPDATE_MENU = 2;

    private final FeedListActivity activity;

    FeedHandler(FeedListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SHOW_IMAGE && msg.obj instanceof ImageArg) {
            activity.detailView.setImageURL((ImageArg) msg.obj);
        } else if (msg.what == UPDATE_MENU) {
            activity.updateMenu();
        }
    }
}
