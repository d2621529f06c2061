/*
 * Acts on the server's answer to unbinding the number, through the app's ApiRequest listener.
 * Success clears the number from the cached profile, saves it and closes the page with RESULT_OK;
 * a refusal toasts the server's message, and a network error shows a fixed toast.
 */
package com.obbelix.bangbang.activity.setting;

import android.app.Activity;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the unbinding of UnBindQQActivity: the number leaves the profile and the screen closes;
 * a refused unbinding (e.g. the second one in 30 days) shows the server's reason.
 */
class UnbindCallback extends ApiRequest.Listener<BBObject> {

    private final UnBindQQActivity activity;

    UnbindCallback(UnBindQQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject result) {
        // Answers for a page that is closing, and null answers, are dropped without any toast.
        if (activity.isPageFinishing() || result == null) {
            return;
        }
        if (!result.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(), result.getMsg());
            return;
        }
        UserProfile profile = UserSession.getProfile();
        // With no cached profile there is nothing to clear, but the page still reports success and
        // closes.
        if (profile != null) {
            profile.setQq(null);
            UserSession.saveProfile(profile);
        }
        ToastUtil.showToast(activity.getApplicationContext(), "解绑成功");
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            ToastUtil.showToastRes(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
