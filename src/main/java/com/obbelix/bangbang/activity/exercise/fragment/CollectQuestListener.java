/*
 * Handles the server's reply to a collect request. On success, the FeedCollect is saved in
 * FeedCacheManager and loadFavDetail is called with its favId and the star view; a failed reply or
 * a network error shows a toast. The quest and subjectId arguments are not kept.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.util.ToastUtil;

/**
 * The server's answer to collecting a question: the collect is kept on the device, and its detail
 * fetched, which lights the star.
 */
class CollectQuestListener implements Response.Listener<FeedCollect>, Response.ErrorListener {
    private final BaseExerciseFragment fragment;
    private final View star;

    CollectQuestListener(BaseExerciseFragment fragment, View star, QuestBean quest, int subjectId) {
        this.fragment = fragment;
        this.star = star;
    }

    @Override
    public void onResponse(FeedCollect collect) {
        // A null getActivity means the fragment is no longer attached; the reply is then dropped
        // with no toast and nothing cached.
        if (fragment.getActivity() == null) {
            return;
        }
        if (collect == null || !collect.isSuccess()) {
            ToastUtil.showText(fragment.getAppContext(), collect == null ? "收藏失败" : collect.getMsg());
            return;
        }
        FeedCacheManager.getInstance().saveCollect(collect);
        fragment.loadFavDetail(collect.getFavId(), star);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.getActivity() != null) {
            ToastUtil.showText(fragment.getAppContext(), "网络不给力");
        }
    }
}
