/*
 * Handles the reply to removing a collected answer from the search result screen. On success it
 * deletes the collect from FeedCacheManager by favId and clears the button's selected state. It
 * then broadcasts a collect change with all_collects set, so registered receivers can react. Any
 * other reply, null included, only shows a failure toast.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.Intent;
import android.view.View;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.util.ToastUtil;

/**
 * The server's answer to taking an answer out of the collection: the kept collect goes and the
 * button shows it.
 */
class CancelCollectCallback implements Response.Listener<FeedDetail> {

    private final FeedSearchActivity activity;
    private final View button;
    private final String favId;

    CancelCollectCallback(FeedSearchActivity activity, View button, String favId) {
        this.activity = activity;
        this.button = button;
        this.favId = favId;
    }

    @Override
    public void onResponse(FeedDetail response) {
        // Once the screen is finishing, neither the cache nor the views are touched.
        if (activity.isFinishing()) {
            return;
        }
        // A null reply is treated the same as one that reports failure.
        if (response != null && response.isSuccess()) {
            FeedCacheManager.getInstance().deleteCollect(favId);
            button.setSelected(false);
            ToastUtil.show(activity, R.string.share_collect_cancel_success);
            Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_collect_changed");
            intent.putExtra("all_collects", true);
            activity.sendBroadcast(intent);
        } else {
            ToastUtil.show(activity, R.string.share_collect_cancel_fail);
        }
    }
}
