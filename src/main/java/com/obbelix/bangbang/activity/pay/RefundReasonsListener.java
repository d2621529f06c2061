/*
 * Handles the second step of loading the refund page, after RefundDetailListener. showContent is
 * shared with that listener for the case where the reasons are already held.
 */
package com.obbelix.bangbang.activity.pay;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the refund reasons for ClassRefundActivity and shows the page.
 */
class RefundReasonsListener extends ApiRequest.Listener<ConfigParam> {

    private final ClassRefundActivity activity;

    RefundReasonsListener(ClassRefundActivity activity) {
        this.activity = activity;
    }

    static void showContent(ClassRefundActivity activity) {
        // This hides the loading animation and the error layout and shows the main layout in one
        // step.
        activity.loadingView.setLoadingVisible(true);
        activity.errorLayout.setVisibility(View.GONE);
        activity.showLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(ConfigParam configParam) {
        if (activity.isPageFinishing()) {
            return;
        }
        // The content shows even when the reasons reply is refused or null, so the refund detail
        // still appears; only a successful reply fills in the reasons.
        showContent(activity);
        if (configParam != null && configParam.isSuccess()) {
            activity.onReasonsLoaded(configParam);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        // A network error only shows a toast and leaves the loading view as it was.
        if (!activity.isPageFinishing()) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
