package com.obbelix.bangbang.activity.user;

import com.android.volley.Response;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.UserProfile;

/**
 * The server's profile replaces the cached one and fills the form; a failed load leaves the cached
 * one on screen.
 */
class ProfileLoadListener implements Response.Listener<UserProfile> {

    private final UserProfileActivity activity;

    ProfileLoadListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(UserProfile profile) {
        if (!activity.isActivityDestroyed() && profile != null && profile.isSuccess()) {
            UserSession.saveProfile(profile);
            activity.showProfile(profile);
        }
    }
}
