/*
 * Receives the question request's reply or network error for a pass page. Only a successful reply
 * reaches showQuestBeans, with the questions and whether live tutoring is offered. Every failure
 * ends the loading state and shows a toast, with no retry. Nothing happens once the page is
 * destroyed.
 */
package com.obbelix.bangbang.exercise.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.exercise.model.QuestListBean;
import com.obbelix.comm.ToastUtils;

/**
 * The questions of the pass: shown in the page their type needs.
 */
class PassDisplayQuestListListener implements Response.Listener<QuestListBean>, Response.ErrorListener {
    private final ExercisePassDisplayFragment fragment;

    PassDisplayQuestListListener(ExercisePassDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(QuestListBean questList) {
        if (fragment.isPageDestroyed()) {
            return;
        }
        // A failure marks loading done here so the spinner stops.
        if (questList == null || !questList.isSuccess()) {
            fragment.loadingView.setLoaded(true);
            ToastUtils.show(fragment.getAppContext(), questList == null ? "加载失败" : questList.getMsg());
            return;
        }
        fragment.showQuestBeans(questList.getQuestionList(), questList.isLivable());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!fragment.isPageDestroyed()) {
            fragment.loadingView.setLoaded(true);
            ToastUtils.show(fragment.getAppContext(), "网络不给力");
        }
    }
}
