package com.obbelix.bangbang.activity.user;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * A code was asked for the phone to bind: when it is sent, the wait before the next one starts.
 */
class VerifyCodeCallback implements Response.Listener<BBObject> {

    private final BindPhoneActivity activity;

    VerifyCodeCallback(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject response) {
        if (response != null && response.isSuccess()) {
            ToastUtil.show(activity.getApplicationContext(), R.string.getvcode_success);
            activity.startCountdown();
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtil.show(activity.getApplicationContext(), response.getMsg());
        } else {
            ToastUtil.show(activity.getApplicationContext(), R.string.error_getvcode_fail);
        }
    }
}
