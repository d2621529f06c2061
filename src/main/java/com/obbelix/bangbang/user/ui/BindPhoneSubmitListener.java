/*
 * Handles the server's answer to binding a phone number. On success it stops the resend countdown,
 * returns the number as the page result and closes the page; otherwise it shows the server's
 * message or a generic error.
 */
package com.obbelix.bangbang.user.ui;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.UserInfo;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

/**
 * The phone is bound: the profile page gets the number ("new_bind_phone") and this page closes.
 */
class BindPhoneSubmitListener implements Response.Listener<UserInfo> {

    private final UserBindPhoneFragment fragment;
    private final String phone;

    BindPhoneSubmitListener(UserBindPhoneFragment fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public void onResponse(UserInfo response) {
        // The answer can arrive after the page is gone, and then nothing is touched.
        if (fragment.isPageDestroyed()) {
            return;
        }
        if (response != null && response.isSuccess()) {
            // The timer may never have been started.
            if (fragment.countdownTimer != null) {
                fragment.countdownTimer.cancel();
            }
            Intent data = new Intent();
            data.putExtra("new_bind_phone", phone);
            fragment.setPageResult(Activity.RESULT_OK, data);
            fragment.popToBack();
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtils.show(fragment.getAppContext(), response.getMsg());
        } else {
            ToastUtils.show(fragment.getAppContext(), R.string.comm_system_error);
        }
    }
}
