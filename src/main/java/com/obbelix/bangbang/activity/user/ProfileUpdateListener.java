/*
 * Handles the server's answer to saving the edited profile, as both success listener and error
 * listener of the request. On success the returned profile is cached, set on the page, and the
 * page's change flags are reset. Failures show the server's message or a generic error and leave
 * the flags as they were, so the edits still count as unsaved.
 */
package com.obbelix.bangbang.activity.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * The edited profile was saved: the server's copy is cached and becomes what later edits are compared with, and
 * the caller hears of the change when the page closes.
 */
class ProfileUpdateListener implements Response.Listener<UserProfile>, Response.ErrorListener {

    private final UserProfileActivity activity;

    ProfileUpdateListener(UserProfileActivity activity, UserProfile submitted) {
        this.activity = activity;
    }

    @Override
    public void onResponse(UserProfile response) {
        if (response != null && response.isSuccess()) {
            UserSession.saveProfile(response);
            activity.profile = response;
            // Clearing avatarChanged and setting profileUnchanged makes the saved state the new
            // baseline, so the form counts as unchanged until the next edit.
            activity.avatarChanged = false;
            activity.profileUnchanged = true;
            // resultChanged stays set, so the caller hears of the change when the page closes even
            // if later edits are never saved.
            activity.resultChanged = true;
            ToastUtil.show(activity.getApplicationContext(), R.string.user_toast_save_success);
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
