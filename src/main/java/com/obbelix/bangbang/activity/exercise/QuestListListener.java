/*
 * Receives the question list for PassDisplayActivity: on success, the questions and the isLivable
 * flag go to showQuests; on failure or a network error, setLoadingVisible(true) is called on
 * loadingView and a toast is shown.
 */
package com.obbelix.bangbang.activity.exercise;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.model.QuestListBean;
import com.obbelix.util.ToastUtil;

/**
 * The questions of the pass: shown in the page their type needs.
 */
class QuestListListener implements Response.Listener<QuestListBean>, Response.ErrorListener {
    private final PassDisplayActivity activity;

    QuestListListener(PassDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(QuestListBean questList) {
        if (activity.isFinishing()) {
            return;
        }
        // Unlike PassListListener, this listener passes a null question list inside a successful
        // response on to showQuests.
        if (questList == null || !questList.isSuccess()) {
            activity.loadingView.setLoadingVisible(true);
            ToastUtil.showText(activity, questList == null ? "加载失败" : questList.getMsg());
            return;
        }
        activity.showQuests(questList.getQuestionList(), questList.isLivable());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!activity.isFinishing()) {
            activity.loadingView.setLoadingVisible(true);
            ToastUtil.showText(activity, "网络不给力");
        }
    }
}
