/*
 * Both outcomes first re-enable the share button and hide the loading indicator, so the screen can
 * be used again. A reply that starts with the created_at key reports onComplete with -1 to the
 * request's listener. Other non-empty text is shown in a long toast, and an SDK exception goes to
 * the listener's onError.
 */
package com.obbelix.bangbang.share;

import android.text.TextUtils;
import android.widget.Toast;

import com.obbelix.bangbang.share.platform.ShareRequest;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Weibo's answer to WBShareActivity's post: a created status completes the share and closes the
 * screen; any other answer is shown.
 */
class WeiboRequestListener implements RequestListener {

    private final WBShareActivity activity;

    WeiboRequestListener(WBShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String response) {
        activity.shareButton.setEnabled(true);
        activity.hideLoading();
        // An empty or null reply ends here: nothing is reported and the screen stays open.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        ShareRequest request = activity.shareRequest;
        // This is a plain prefix match on the raw text, not a JSON parse; for example
        // {"created_at":... matches and {"error":... does not.
        if (response.startsWith("{\"created_at\"")) {
            if (request.getListener() != null) {
                request.getListener().onComplete(request.getAction(), -1, null);
            }
            activity.finish();
        } else {
            Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        activity.shareButton.setEnabled(true);
        activity.hideLoading();
        ShareRequest request = activity.shareRequest;
        if (request.getListener() != null) {
            request.getListener().onError(request.getAction(), -1, e);
        }
    }
}
