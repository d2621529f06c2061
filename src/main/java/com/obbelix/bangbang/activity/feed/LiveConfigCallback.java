/*
 * Receives the live class config for the search activity. A successful config is stored on the
 * activity and then passed to handleLiveConfig; otherwise its message is toasted.
 */
package com.obbelix.bangbang.activity.feed;

import com.android.volley.Response;
import com.obbelix.bangbang.model.LiveConfigBean;
import com.obbelix.util.ToastUtil;

/**
 * The live class's config for the "ask a teacher" button: kept, then acted on.
 */
class LiveConfigCallback implements Response.Listener<LiveConfigBean> {

    private final FeedSearchActivity activity;

    LiveConfigCallback(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(LiveConfigBean config) {
        // A null config and a finishing activity are both ignored, with no toast.
        if (activity.isFinishing() || config == null) {
            return;
        }
        if (config.isSuccess()) {
            // The field is set before handleLiveConfig runs, so that call already sees the config
            // on the activity.
            activity.liveConfig = config;
            activity.handleLiveConfig(config);
        } else {
            ToastUtil.showToast(activity, config.getMsg());
        }
    }
}
