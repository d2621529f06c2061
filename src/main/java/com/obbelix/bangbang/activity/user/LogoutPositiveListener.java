package com.obbelix.bangbang.activity.user;

import android.content.DialogInterface;

/**
 * Logout confirmed: the server is told, and its answer leads back to the main page.
 */
class LogoutPositiveListener implements DialogInterface.OnClickListener {

    private final UserProfileActivity activity;

    LogoutPositiveListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.requestLogout();
    }
}
