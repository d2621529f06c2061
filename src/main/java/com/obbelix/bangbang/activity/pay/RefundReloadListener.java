package com.obbelix.bangbang.activity.pay;

import com.obbelix.bangbang.views.BeatLoadingView;

/**
 * A tap on the failed loading view of ClassRefundActivity loads the refund detail again.
 */
class RefundReloadListener implements BeatLoadingView.OnReloadListener {

    private final ClassRefundActivity activity;

    RefundReloadListener(ClassRefundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        activity.loadingView.showLoading();
        activity.loadRefundDetail();
    }
}
