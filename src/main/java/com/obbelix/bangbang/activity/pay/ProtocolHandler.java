package com.obbelix.bangbang.activity.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Shows on UserProtocolActivity what its page load came to: the page, or a no-network view that
 * reloads when tapped.
 */
class ProtocolHandler extends Handler {

    static final int PAGE_FINISHED = 1;
    static final int PAGE_FAILED = 2;

    private final UserProtocolActivity activity;

    ProtocolHandler(UserProtocolActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isPageFinishing()) {
            return;
        }
        if (msg.what == PAGE_FINISHED) {
            activity.loadingView.setLoadingVisible(true);
        } else if (msg.what == PAGE_FAILED) {
            activity.webView.setVisibility(View.INVISIBLE);
            activity.loadingView.showNoNetwork();
        }
    }
}
