package com.obbelix.bangbang.activity.composition;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * CompositionActivity's message 1: the red point over the excellent essays is shown again from
 * its stored flag.
 */
class RedPointHandler extends Handler {
    private final CompositionActivity activity;

    RedPointHandler(CompositionActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && !activity.isFinishing()) {
            activity.updateRedPoint();
        }
    }
}
