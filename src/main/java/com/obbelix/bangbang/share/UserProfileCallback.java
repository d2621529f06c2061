/*
 * Stores the profile's phone number in ShareRewardActivity.userPhone and has the activity redraw
 * the phone display. A failed request only shows a toast and leaves the field as it was.
 */
package com.obbelix.bangbang.share;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.model.UserProfile;

/**
 * Fills ShareRewardActivity's phone field with the number of the user's profile.
 */
class UserProfileCallback implements Response.Listener<UserProfile>, Response.ErrorListener {

    private final ShareRewardActivity activity;

    UserProfileCallback(ShareRewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(UserProfile profile) {
        if (profile != null) {
            activity.userPhone = profile.getPhoneNo();
        }
        // The display is refreshed even for a null profile, and then shows whatever userPhone held
        // before.
        activity.updatePhoneDisplay();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, "获取手机号失败", Toast.LENGTH_SHORT).show();
    }
}
