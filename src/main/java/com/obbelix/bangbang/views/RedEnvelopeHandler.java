package com.obbelix.bangbang.views;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 collapses the red envelope (a collapse scheduled with a delay).
 */
class RedEnvelopeHandler extends Handler {
    private final FeedRedEnvelopeView view;

    RedEnvelopeHandler(FeedRedEnvelopeView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            view.collapse();
        }
    }
}
