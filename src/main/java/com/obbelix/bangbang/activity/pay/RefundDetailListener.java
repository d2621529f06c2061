/*
 * Handles the first step of loading the refund page. A good detail goes to the activity, and then
 * the reasons are requested. When the reasons are already held, the content shows directly, so a
 * reload skips the second request.
 */
package com.obbelix.bangbang.activity.pay;

import com.obbelix.bangbang.model.RefundDetail;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * Hears the refundable amount for ClassRefundActivity, then loads the refund reasons once; the
 * page shows when they answer.
 */
class RefundDetailListener extends ApiRequest.Listener<RefundDetail> {

    private final ClassRefundActivity activity;

    RefundDetailListener(ClassRefundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(RefundDetail detail) {
        if (activity.isPageFinishing()) {
            return;
        }
        // A null or refused detail shows the no-network view, and a tap on it
        // (RefundReloadListener) starts loading over.
        if (detail == null || !detail.isSuccess()) {
            onErrorResponse((Exception) null);
            return;
        }
        activity.onRefundDetailLoaded(detail);
        if (activity.reasons.isEmpty()) {
            activity.loadRefundReasons();
        } else {
            RefundReasonsListener.showContent(activity);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            activity.loadingView.showNoNetwork();
        }
    }
}
