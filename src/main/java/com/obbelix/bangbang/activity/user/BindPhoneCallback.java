/*
 * Handles the server's answer to binding the phone number that was fixed when this listener was
 * made. Success stores the number in UserSession, stops the code countdown and closes the page
 * with the number as its result. Otherwise the server's message is shown, or a generic error when
 * there is none.
 */
package com.obbelix.bangbang.activity.user;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.UserInfo;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * The phone is bound: the profile page gets the new number ("new_bind_phone") and this page
 * closes.
 */
class BindPhoneCallback implements Response.Listener<UserInfo> {

    private final BindPhoneActivity activity;
    private final String phone;

    BindPhoneCallback(BindPhoneActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onResponse(UserInfo response) {
        if (response != null && response.isSuccess()) {
            UserSession.setBindPhone(phone);
            // The timer is null if no code was ever sent; when it exists it is cancelled so no
            // countdown ticks run after the page closes.
            if (activity.countdownTimer != null) {
                activity.countdownTimer.cancel();
            }
            Intent data = new Intent();
            data.putExtra("new_bind_phone", phone);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtil.show(activity.getApplicationContext(), response.getMsg());
        } else {
            ToastUtil.show(activity.getApplicationContext(), R.string.comm_system_error);
        }
    }
}
