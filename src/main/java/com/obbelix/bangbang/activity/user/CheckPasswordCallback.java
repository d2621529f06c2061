package com.obbelix.bangbang.activity.user;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.CheckPassword;
import com.obbelix.util.ToastUtil;

/**
 * The account password was checked before a code goes to the new phone: a right one lets later
 * taps ask for a code at once.
 */
class CheckPasswordCallback implements Response.Listener<CheckPassword> {

    private final BindPhoneActivity activity;

    CheckPasswordCallback(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(CheckPassword response) {
        if (response != null && response.isSuccess() && response.getValid() == 1) {
            activity.counting = true;
            activity.sendVerifyCode();
        } else {
            ToastUtil.show(activity.getApplicationContext(), R.string.error_password);
        }
    }
}
