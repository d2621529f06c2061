package com.obbelix.bangbang.activity.pay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells UserProtocolActivity's handler when its page has loaded or failed.
 */
class ProtocolWebViewClient extends WebViewClient {

    private final UserProtocolActivity activity;
    private boolean failed;

    ProtocolWebViewClient(UserProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        failed = true;
        activity.handler.sendEmptyMessage(ProtocolHandler.PAGE_FAILED);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A failed load also finishes; its no-network view stays until a reload.
        if (!failed) {
            activity.handler.sendEmptyMessage(ProtocolHandler.PAGE_FINISHED);
        }
        failed = false;
    }
}
