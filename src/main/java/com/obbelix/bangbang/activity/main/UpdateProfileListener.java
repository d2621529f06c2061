package com.obbelix.bangbang.activity.main;

import com.android.volley.Response;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.UserInfo;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.util.ToastUtil;

/**
 * Stores the profile the server accepted, with the avatar and nickname it answers, and lets the
 * current tab page show it.
 */
class UpdateProfileListener implements Response.Listener<UserInfo> {

    private final ObbelixMainActivity activity;
    private final UserProfile profile;
    private final boolean editProfile;

    UpdateProfileListener(ObbelixMainActivity activity, UserProfile profile, boolean editProfile) {
        this.activity = activity;
        this.profile = profile;
        this.editProfile = editProfile;
    }

    @Override
    public void onResponse(UserInfo info) {
        if (info == null) {
            return;
        }
        if (!info.isSuccess()) {
            ToastUtil.showToast(activity.getApplicationContext(), info.getMsg());
            return;
        }
        profile.setAvatar(info.getAvatar());
        profile.setNickName(info.getNickName());
        UserSession.saveProfile(profile);
        // A school picked for a new user gets its exercise page ready; an edited profile only
        // needs saving.
        if (!editProfile && activity.currentFragment != null) {
            activity.currentFragment.onReady();
        }
    }
}
