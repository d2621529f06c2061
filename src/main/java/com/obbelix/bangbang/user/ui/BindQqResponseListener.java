/*
 * Handles the server's answer to a QQ bind request for UserBindQQFragment. On success it writes
 * the number into the kept profile, hands it back to the opener as the page result and closes the
 * page. On failure it shows a toast with the server's message, or a generic error when there is
 * none.
 */
package com.obbelix.bangbang.user.ui;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

/**
 * The QQ number was bound: the kept profile and the profile page get it ("new_bind_qq") and this
 * page closes.
 */
class BindQqResponseListener implements Response.Listener<BBObject> {

    private final UserBindQQFragment fragment;

    BindQqResponseListener(UserBindQQFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(BBObject response) {
        // The answer can arrive after the user has left the page, when its views and context are
        // gone.
        if (fragment.isPageDestroyed()) {
            return;
        }
        if (response != null && response.isSuccess()) {
            UserProfile profile = UserInfo2.getCurrent();
            // With no current profile nothing is saved, but the result is still returned.
            if (profile != null) {
                profile.setQQ(fragment.qqNumber);
                UserInfo2.saveUserProfile(profile);
            }
            Intent data = new Intent();
            data.putExtra("new_bind_qq", fragment.qqNumber);
            fragment.setPageResult(Activity.RESULT_OK, data);
            fragment.popToBack();
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtils.show(fragment.getAppContext(), response.getMsg());
        } else {
            ToastUtils.show(fragment.getAppContext(), R.string.comm_system_error);
        }
    }
}
