/*
 * Each of the QQ SDK's three outcomes goes to the listener of the activity's current share
 * request, when there is one, with -1 as the request code. Every outcome then finishes the
 * activity.
 */
package com.obbelix.bangbang.share;

import com.obbelix.bangbang.share.platform.ShareRequest;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Hands QQ's answer to the listener of QQShareActivity's request and closes the screen.
 */
class ShareUiListener implements IUiListener {

    private final QQShareActivity activity;

    ShareUiListener(QQShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        ShareRequest request = activity.shareRequest;
        if (request != null && request.getListener() != null) {
            request.getListener().onComplete(request.getAction(), -1, null);
        }
        activity.finish();
    }

    @Override
    public void onError(UiError error) {
        ShareRequest request = activity.shareRequest;
        if (request != null && request.getListener() != null) {
            // The SDK's UiError is wrapped in a Throwable that carries only its message.
            request.getListener().onError(request.getAction(), -1, new Throwable(error.errorMessage));
        }
        activity.finish();
    }

    @Override
    public void onCancel() {
        ShareRequest request = activity.shareRequest;
        // When reqType is 5, a cancel is not reported to the listener, though the screen still
        // closes.
        if (activity.reqType != 5 && request != null && request.getListener() != null) {
            request.getListener().onCancel(request.getAction(), -1);
        }
        activity.finish();
    }
}
