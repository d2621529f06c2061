/*
 * Handles the server's answer to a registration. On success it marks the stored password as
 * app-generated and asks the fragment's event sink to log in with the same name and password. On
 * failure it shows the server's message or a generic error.
 */
package com.obbelix.bangbang.activity.user;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.model.UserInfo;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * The account was made with the password the app generated: it is marked as the app's password
 * and the user is logged in with it.
 */
class RegisterCallback implements Response.Listener<UserInfo> {

    private final RegisterFragment fragment;
    private final String name;
    private final String pwd;

    RegisterCallback(RegisterFragment fragment, String name, String pwd) {
        this.fragment = fragment;
        this.name = name;
        this.pwd = pwd;
    }

    @Override
    public void onResponse(UserInfo response) {
        // A fragment that is no longer attached has no activity to toast on or to log in from, so
        // the answer is dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        if (response != null && response.isSuccess()) {
            PrefsUtil.putBoolean("user_prefs", "user_login_password_is_obbelix", true);
            // Without an event sink the account still exists, but no login starts.
            if (fragment.eventSink != null) {
                fragment.eventSink.login(name, pwd, true);
            }
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtil.show(fragment.getActivity(), response.getMsg());
        } else {
            ToastUtil.show(fragment.getActivity(), R.string.comm_system_error);
        }
    }
}
