/*
 * Receives the result of a login request as both its success listener and its error listener. On
 * success it saves the profile, records the name and password, adds the account to AccountManager
 * with the encoded password and the avatar, and then replaces the login page with the main page. A
 * refused login shows the server's message, or a generic error when there is none; a network error
 * always shows the generic error.
 */
package com.obbelix.bangbang.activity.user;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.common.AccountManager;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * The login answer: the profile and the login are kept, and the main page opens in place of the
 * login page. A refused login shows the server's reason.
 */
class LoginResponseListener implements Response.Listener<UserProfile>, Response.ErrorListener {

    private final LoginRegisterActivity activity;
    private final String userName;
    private final String password;

    LoginResponseListener(LoginRegisterActivity activity, String userName, String password,
            boolean isFirstBuyCoin) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onResponse(UserProfile profile) {
        // Answers that arrive after the login page is destroyed are ignored, so nothing is saved
        // and no page opens.
        if (activity.isActivityDestroyed()) {
            return;
        }
        if (profile != null && profile.isSuccess()) {
            UserSession.saveProfile(profile);
            UserInfo2.updateLoginName2(userName, password);
            AccountManager.addUserInfoToAccountManager(activity.getApplicationContext(), userName,
                    StringUtils.encodePassword(password), profile.getAvatar());
            Intent main = new Intent(activity, ObbelixMainActivity.class);
            activity.startActivity(main);
            // Finishing keeps the login page off the back stack, so Back from the main page does
            // not return to it.
            activity.finish();
        } else if (profile != null && StringUtils.isNotEmpty(profile.getMsg())) {
            ToastUtil.show(activity.getApplicationContext(), profile.getMsg());
        } else {
            ToastUtil.show(activity.getApplicationContext(), R.string.comm_system_error);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtil.show(activity.getApplicationContext(), R.string.comm_system_error);
    }
}
