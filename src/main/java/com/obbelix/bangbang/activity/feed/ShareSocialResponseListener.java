/*
 * Every outcome first re-enables the dialog's confirm button. A null or failed response toasts the
 * server's message, or a default text when there is none. Success toasts, broadcasts the
 * share-list reload action, and finishes the dialog with RESULT_OK and the fid as the "fid" extra.
 * A network error toasts and leaves the dialog open.
 */
package com.obbelix.bangbang.activity.feed;

import android.app.Activity;
import android.content.Intent;

import com.obbelix.bangbang.model.ShareResult;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the server's answer to asking classmates for help with a search; on success the dialog
 * closes with RESULT_OK and the share lists reload.
 */
class ShareSocialResponseListener extends ApiRequest.Listener<ShareResult> {

    final ShareSubjectDialogActivity activity;
    private final String fid;

    ShareSocialResponseListener(ShareSubjectDialogActivity activity, String fid) {
        this.activity = activity;
        this.fid = fid;
    }

    @Override
    public void onResponse(ShareResult response) {
        // The button is re-enabled on every path, so the user can press it again after a failure.
        activity.confirmButton.setEnabled(true);
        if (response == null || !response.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(),
                    response != null && response.getMsg() != null ? response.getMsg() : "分享失败");
            return;
        }
        ToastUtil.showToast(activity.getApplicationContext(), "分享成功");
        // The broadcast and the result are both set before finish is called.
        activity.sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.share_list_reload"));
        Intent data = new Intent();
        data.putExtra("fid", fid);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onErrorResponse(Exception error) {
        activity.confirmButton.setEnabled(true);
        ToastUtil.showToast(activity.getApplicationContext(), "网络不给力，请稍后再试");
    }
}
