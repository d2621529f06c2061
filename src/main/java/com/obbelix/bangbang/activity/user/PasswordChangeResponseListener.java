/*
 * Handles the server's answer to a password change as both its success listener and its error
 * listener. On success the new password replaces the stored one, the app-generated flag is set to
 * false, the account entry gets the encoded password, and the page closes after a saved toast.
 * Otherwise the server's message or a generic error is shown.
 */
package com.obbelix.bangbang.activity.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.AccountManager;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * The password was changed: the new one is kept for the next login, as one the user chose, and
 * the page closes.
 */
class PasswordChangeResponseListener implements Response.Listener<BBObject>, Response.ErrorListener {

    private final PasswordEditActivity activity;
    private final String newPassword;

    PasswordChangeResponseListener(PasswordEditActivity activity, String newPassword) {
        this.activity = activity;
        this.newPassword = newPassword;
    }

    @Override
    public void onResponse(BBObject response) {
        if (response != null && response.isSuccess()) {
            UserInfo2.updateLoginName2(null, newPassword);
            // Setting user_login_password_is_obbelix to false reverses the true that
            // RegisterCallback writes after registration, because the password is now one the user
            // chose.
            PrefsUtil.putBoolean("user_prefs", "user_login_password_is_obbelix", false);
            AccountManager.modifyUserInfoToAccountPassword(activity.getApplicationContext(),
                    StringUtils.encodePassword(newPassword));
            ToastUtil.show(activity.getApplicationContext(), R.string.user_toast_save_success);
            // The page closes only on success; after a failure it stays open so the user can try
            // again.
            activity.finish();
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtil.show(activity.getApplicationContext(), response.getMsg());
        } else {
            ToastUtil.show(activity.getApplicationContext(), R.string.comm_system_error);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtil.show(activity.getApplicationContext(), R.string.comm_system_error);
    }
}
