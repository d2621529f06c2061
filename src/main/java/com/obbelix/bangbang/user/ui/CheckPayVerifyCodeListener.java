/*
 * Handles the server's check of the code sent to the phone number already bound. A correct code
 * swaps the old-number form for the new-number form and puts the cursor in its phone field. An
 * error shows the server's message, or a generic error if it has none.
 */
package com.obbelix.bangbang.user.ui;

import android.view.View;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.UserInfo;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

/**
 * The code sent to the number already bound was right: the form for the new number shows.
 */
class CheckPayVerifyCodeListener implements Response.Listener<UserInfo> {

    private final UserBindPhoneFragment fragment;

    CheckPayVerifyCodeListener(UserBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(UserInfo response) {
        // Stops here when the page is already gone, so no hidden views are touched.
        if (fragment.isPageDestroyed()) {
            return;
        }
        if (response != null && response.isSuccess()) {
            // The two forms are swapped in place instead of opening a new page.
            fragment.payLayout.setVisibility(View.GONE);
            fragment.newPayLayout.setVisibility(View.VISIBLE);
            fragment.newPhoneInput.requestFocus();
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtils.show(fragment.getAppContext(), response.getMsg());
        } else {
            ToastUtils.show(fragment.getAppContext(), R.string.comm_system_error);
        }
    }
}
