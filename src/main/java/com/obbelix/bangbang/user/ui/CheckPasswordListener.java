package com.obbelix.bangbang.user.ui;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.user.model.CheckPassword;
import com.obbelix.comm.ToastUtils;

/**
 * The account password was right: from now on the verify button sends the code to the typed
 * phone at once, starting with this tap's.
 */
class CheckPasswordListener implements Response.Listener<CheckPassword> {

    private final UserBindPhoneFragment fragment;

    CheckPasswordListener(UserBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(CheckPassword response) {
        if (fragment.isPageDestroyed()) {
            return;
        }
        if (response != null && response.isSuccess() && response.getValid() == 1) {
            fragment.verifyMode = true;
            fragment.verifyButton.performClick();
        } else {
            ToastUtils.show(fragment.getAppContext(), R.string.comm_error_password);
        }
    }
}
