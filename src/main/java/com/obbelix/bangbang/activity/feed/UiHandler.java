package com.obbelix.bangbang.activity.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbelix.bangbang.model.ImageArg;

/**
 * The collect pages' message 0 carries a tapped picture, which the screen shows full size.
 */
class UiHandler extends Handler {

    private final FeedCollectDetailActivity activity;

    UiHandler(FeedCollectDetailActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 && msg.obj instanceof ImageArg && activity.detailImage != null) {
            activity.detailImage.setImageURL((ImageArg) msg.obj);
        }
    }
}
