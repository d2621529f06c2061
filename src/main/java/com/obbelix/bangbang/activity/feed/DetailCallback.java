/*
 * Both outcomes clear activity.isDeleting first, so another delete can start after any reply. A
 * successful reply shows a toast and then calls deleteCurrent. A null or unsuccessful reply goes
 * through onErrorResponse, which shows the failure toast.
 */
package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the server's answer to removing the collect on screen; on success it leaves the screen.
 */
class DetailCallback extends ApiRequest.Listener<FeedDetail> {

    private final FeedCollectDetailActivity activity;

    DetailCallback(FeedCollectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(FeedDetail response) {
        activity.isDeleting = false;
        if (response != null && response.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(), "删除成功");
            activity.deleteCurrent();
        } else {
            onErrorResponse((Exception) null);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        activity.isDeleting = false;
        ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
    }
}
