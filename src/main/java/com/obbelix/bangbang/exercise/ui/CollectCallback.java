/*
 * Handles both the reply and the network failure of one collect or cancel request; undo, fixed at
 * creation, picks which branch a success takes. Every path first checks that the page still
 * exists, so a late reply touches no views. On cancel, the device copy is found by the question's
 * aid and removed by its fav id. On collect, the reply itself is saved, then handed with the star
 * to the fragment's favorite call.
 */
package com.obbelix.bangbang.exercise.ui;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.cache.CacheManager;
import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.comm.views.CommStarView;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.comm.ToastUtils;

/**
 * The server's answer to collecting a question (or, with undo, to cancelling the collect): keeps
 * or drops the collect on the device and shows it on the star; a kept collect then has its detail
 * fetched.
 */
class CollectCallback implements Response.Listener<FeedCollect>, Response.ErrorListener {
    private final ExerciseBaseFragment fragment;
    private final View star;
    private final QuestBean quest;
    private final boolean undo;

    CollectCallback(ExerciseBaseFragment fragment, View star, QuestBean quest, int type, boolean undo) {
        this.fragment = fragment;
        this.star = star;
        this.quest = quest;
        this.undo = undo;
    }

    @Override
    public void onResponse(FeedCollect collect) {
        if (fragment.isPageDestroyed()) {
            return;
        }
        // A failed reply shows the server's message, or a fixed text when there is no reply at
        // all; the star is left as it was.
        if (collect == null || !collect.isSuccess()) {
            ToastUtils.show(fragment.getAppContext(), collect == null ? "收藏失败" : collect.getMsg());
            return;
        }
        if (undo) {
            FeedCollect cached = CacheManager.getInstance().getCache(quest.getAid());
            if (cached != null) {
                CacheManager.getInstance().removeCollect(cached.getFavId());
            }
            ((CommStarView) star).unSelected();
        } else {
            CacheManager.getInstance().saveCollect(collect);
            ((CommStarView) star).selectedAnim(true);
            fragment.favorite(collect.getFavId(), star);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!fragment.isPageDestroyed()) {
            ToastUtils.show(fragment.getAppContext(), "网络不给力");
        }
    }
}
