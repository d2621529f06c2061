/*
 * Finishes an answer submission from SubmitConfirmActivity. Unless the activity is finishing, the
 * progress dialog is hidden and clickState is reset to 0 on every outcome, and a successful result
 * is stored on passInfo before openResult is called.
 */
package com.obbelix.bangbang.activity.exercise;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.model.ExerciseResultBean;
import com.obbelix.util.ToastUtil;

/**
 * The graded answers of a pass: kept with the pass, whose result screen then opens.
 */
class SubmitResponseListener implements Response.Listener<ExerciseResultBean>, Response.ErrorListener {
    private final SubmitConfirmActivity activity;

    SubmitResponseListener(SubmitConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ExerciseResultBean result) {
        if (activity.isFinishing()) {
            return;
        }
        activity.hideProgressDialog(false);
        activity.clickState = 0;
        if (result == null || !result.isSuccess()) {
            ToastUtil.showText(activity, result == null ? "提交失败" : result.getMsg());
            return;
        }
        // resultBean is set before openResult, so it is already on passInfo when the result screen
        // is opened.
        activity.passInfo.resultBean = result;
        activity.openResult();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!activity.isFinishing()) {
            activity.hideProgressDialog(false);
            activity.clickState = 0;
            ToastUtil.showText(activity, "网络不给力");
        }
    }
}
