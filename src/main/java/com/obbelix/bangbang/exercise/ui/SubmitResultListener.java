/*
 * Handles the server's reply to a pass submission for ExerciseSubmitConfirmFragment. Both paths
 * close the loading dialog and set submitState back to 0. Only a successful result is stored on
 * passInfo before the result page opens, and every failure ends in a toast. Once the page is
 * destroyed, nothing is touched.
 */
package com.obbelix.bangbang.exercise.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.exercise.model.ExerciseResultBean;
import com.obbelix.comm.ToastUtils;

/**
 * The graded answers of a pass: kept with the pass, whose result page then opens.
 */
class SubmitResultListener implements Response.Listener<ExerciseResultBean>, Response.ErrorListener {
    private final ExerciseSubmitConfirmFragment fragment;

    SubmitResultListener(ExerciseSubmitConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ExerciseResultBean result) {
        if (fragment.isPageDestroyed()) {
            return;
        }
        fragment.cancelLoadingDialog();
        fragment.submitState = 0;
        // A null result shows a fixed failure text, while a failed one shows the server's own
        // message.
        if (result == null || !result.isSuccess()) {
            ToastUtils.show(fragment.getAppContext(), result == null ? "提交失败" : result.getMsg());
            return;
        }
        // The result is stored before openResult is called, so it is already on passInfo when the
        // page opens.
        fragment.passInfo.resultBean = result;
        fragment.openResult();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!fragment.isPageDestroyed()) {
            fragment.cancelLoadingDialog();
            fragment.submitState = 0;
            ToastUtils.show(fragment.getAppContext(), "网络不给力");
        }
    }
}
