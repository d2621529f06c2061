package com.obbelix.bangbang.activity.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.model.BBObject;

/**
 * The server ended the session (or could not be told): the main page logs the user out locally.
 */
class LogoutRequestListener implements Response.Listener<BBObject>, Response.ErrorListener {

    private final UserProfileActivity activity;

    LogoutRequestListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject response) {
        activity.logoutToMain();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.logoutToMain();
    }
}
