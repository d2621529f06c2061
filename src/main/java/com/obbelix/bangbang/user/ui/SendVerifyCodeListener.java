package com.obbelix.bangbang.user.ui;

import android.view.View;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.user.controller.CountdownController;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

/**
 * A code was sent: the wait before the next one starts on the button that asked. The code to the
 * number already bound waits on the shared countdown, so it holds when the page is opened again.
 */
class SendVerifyCodeListener implements Response.Listener<BBObject> {

    private static final long WAIT_MILLIS = 120 * 1000;

    private final UserBindPhoneFragment fragment;

    SendVerifyCodeListener(UserBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(BBObject response) {
        if (fragment.isPageDestroyed()) {
            return;
        }
        if (response != null && response.isSuccess()) {
            ToastUtils.show(fragment.getAppContext(), R.string.getvcode_success);
            if (fragment.route == 1 && fragment.payLayout.getVisibility() == View.VISIBLE) {
                fragment.countdownController = CountdownController.getInstance();
                fragment.countdownController.setListener(fragment);
                fragment.countdownController.start(WAIT_MILLIS);
            } else {
                fragment.startCountdown();
            }
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtils.show(fragment.getAppContext(), response.getMsg());
        } else {
            ToastUtils.show(fragment.getAppContext(), R.string.error_getvcode_fail);
        }
    }
}
