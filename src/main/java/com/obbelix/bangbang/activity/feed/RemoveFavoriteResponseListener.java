/*
 * Each outcome closes the activity's loading dialog. A successful response goes to onRemoved. A
 * null or unsuccessful response is routed to onErrorResponse, which shows the failure toast.
 */
package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the server's answer to removing the knowledge point on screen from the collection.
 */
class RemoveFavoriteResponseListener extends ApiRequest.Listener<TestCenterBean> {

    private final TestCenterDetailListActivity activity;

    RemoveFavoriteResponseListener(TestCenterDetailListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(TestCenterBean response) {
        activity.hideLoadingDialog();
        if (response != null && response.isSuccess()) {
            activity.onRemoved(response);
        } else {
            // Routing through onErrorResponse makes a rejected removal look the same to the user
            // as a network failure.
            onErrorResponse((Exception) null);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        activity.hideLoadingDialog();
        ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
    }
}
