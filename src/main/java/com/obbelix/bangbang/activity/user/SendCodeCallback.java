package com.obbelix.bangbang.activity.user;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * A register code was asked for the phone. Sent: the wait starts and the code boxes show (a voice
 * code is asked from those boxes already). A number that is already registered (status 3) goes to
 * the login page, which asks for its password.
 */
class SendCodeCallback implements Response.Listener<BBObject> {

    static final int STATUS_REGISTERED = 3;

    private final RegisterFragment fragment;
    private final boolean isVoice;
    private final String phone;

    SendCodeCallback(RegisterFragment fragment, boolean isVoice, String phone) {
        this.fragment = fragment;
        this.isVoice = isVoice;
        this.phone = phone;
    }

    @Override
    public void onResponse(BBObject response) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (response != null && response.isSuccess()) {
            fragment.lastPhone = phone;
            fragment.firstSend = false;
            fragment.startCountdown();
            ToastUtil.show(fragment.getActivity(), R.string.getvcode_success);
            if (!isVoice) {
                fragment.showVerifyPage();
            }
        } else if (response != null && response.getStatusCode() == STATUS_REGISTERED) {
            LoginRegisterActivity.setCachedPhone(phone);
            if (fragment.dataSource != null) {
                fragment.dataSource.switchPage();
            }
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtil.show(fragment.getActivity(), response.getMsg());
        } else {
            ToastUtil.show(fragment.getActivity(), R.string.error_getvcode_fail);
        }
    }
}
