/*
 * Handles the server's answer to BindQQActivity's bind request for activity.qqNumber. A success
 * writes that number into the cached UserProfile, hands it back to the caller and closes the
 * screen. A refusal closes the progress dialog and toasts the server's message, and a network
 * failure closes it and toasts the shared no-network text.
 */
package com.obbelix.bangbang.activity.setting;

import android.app.Activity;
import android.content.Intent;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the binding of BindQQActivity: a bound number is kept in the profile and handed back to
 * the caller as "new_bind_qq"; a refused one shows the server's reason.
 */
class BindQqListener extends ApiRequest.Listener<BBObject> {

    private final BindQQActivity activity;

    BindQqListener(BindQQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject result) {
        // Nothing is touched once the page is finishing.
        if (activity.isPageFinishing() || result == null) {
            return;
        }
        activity.dismissDialog();
        if (!result.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(), result.getMsg());
            return;
        }
        // With no cached profile, the number is only handed back to the caller and not saved
        // locally.
        UserProfile profile = UserSession.getProfile();
        if (profile != null) {
            profile.setQq(activity.qqNumber);
            UserSession.saveProfile(profile);
        }
        Intent data = new Intent();
        data.putExtra("new_bind_qq", activity.qqNumber);
        // The caller reads the bound number from the "new_bind_qq" extra of this RESULT_OK intent.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            // A network failure has no server message to show, so the shared no-network string is
            // used instead.
            activity.dismissDialog();
            ToastUtil.showToastRes(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
