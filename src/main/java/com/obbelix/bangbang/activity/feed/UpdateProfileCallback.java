/*
 * Handles the server's answer to a profile update: a successful answer stores the chosen profile
 * in the local session, a failed one shows its message as a toast, and a null answer does nothing.
 */
package com.obbelix.bangbang.activity.feed;

import com.android.volley.Response;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.UserInfo;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.util.ToastUtil;

/**
 * The server has the school and class the user chose: the device keeps them too.
 */
class UpdateProfileCallback implements Response.Listener<UserInfo> {

    private final FeedSearchActivity activity;
    private final UserProfile profile;

    UpdateProfileCallback(FeedSearchActivity activity, UserProfile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public void onResponse(UserInfo response) {
        if (response != null && response.isSuccess()) {
            // Saves the profile given at construction, not data from the response.
            UserSession.saveProfile(profile);
        } else if (response != null) {
            ToastUtil.showToast(activity, response.getMsg());
        }
    }
}
