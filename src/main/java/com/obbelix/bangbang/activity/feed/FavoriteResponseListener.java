/*
 * Hides the loading dialog on every reply and passes a successful one to onFavoriteToggled. A null
 * or failed reply is routed to onErrorResponse, which hides the dialog again and shows the same
 * try-again toast as a network error.
 */
package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the server's answer to collecting, or no longer collecting, the knowledge point on
 * screen.
 */
class FavoriteResponseListener extends ApiRequest.Listener<TestCenterBean> {

    private final TestCenterDetailActivity activity;

    FavoriteResponseListener(TestCenterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(TestCenterBean response) {
        activity.hideLoadingDialog();
        if (response != null && response.isSuccess()) {
            activity.onFavoriteToggled(response);
        } else {
            onErrorResponse((Exception) null);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        activity.hideLoadingDialog();
        ToastUtil.showToast(activity.getApplicationContext(), "操作失败，请稍后再试");
    }
}
