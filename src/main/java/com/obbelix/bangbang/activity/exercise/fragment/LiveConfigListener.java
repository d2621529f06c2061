/*
 * Receives the reply to the live-configuration request made from the single-choice analysis page.
 * A successful config is stored on the fragment and then handed to it, so the dialog buttons can
 * later read fragment.liveConfig. A failed reply shows its own message, and a network error shows
 * a fixed message.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.model.LiveConfigBean;
import com.obbelix.util.ToastUtil;

/**
 * The live configuration: kept, and the page decides whether live tutoring opens.
 */
class LiveConfigListener implements Response.Listener<LiveConfigBean>, Response.ErrorListener {
    private final SingleChoiceAnalyzeFragment fragment;

    LiveConfigListener(SingleChoiceAnalyzeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(LiveConfigBean config) {
        if (fragment.getActivity() == null || config == null) {
            return;
        }
        if (!config.isSuccess()) {
            ToastUtil.showText(fragment.getAppContext(), config.getMsg());
            return;
        }
        // Stored before handleLiveConfig runs, so anything it opens, such as the positive button,
        // finds the config in place.
        fragment.liveConfig = config;
        fragment.handleLiveConfig(config);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.getActivity() != null) {
            ToastUtil.showText(fragment.getAppContext(), "网络不给力");
        }
    }
}
