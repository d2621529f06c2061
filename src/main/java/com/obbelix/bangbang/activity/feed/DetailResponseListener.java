/*
 * Hands a successful knowledge-point reply to onDetailLoaded. A null reply, a reply reporting
 * failure, and a network error all go to showLoadFailed.
 */
package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.model.TestCenterDetailBean;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * Hears the content of the knowledge point that the detail screen shows.
 */
class DetailResponseListener extends ApiRequest.Listener<TestCenterDetailBean> {

    private final TestCenterDetailActivity activity;

    DetailResponseListener(TestCenterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(TestCenterDetailBean response) {
        // Success needs both a body and its success flag.
        if (response != null && response.isSuccess()) {
            activity.onDetailLoaded(response);
        } else {
            activity.showLoadFailed();
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        activity.showLoadFailed();
    }
}
