/*
 * Dismisses the logout dialog and leaves the session as it is.
 */
package com.obbelix.bangbang.activity.user;

import android.content.DialogInterface;

/**
 * Logout cancelled: only the dialog closes.
 */
class LogoutNegativeListener implements DialogInterface.OnClickListener {

    /**
     * The page is not stored, since cancelling needs nothing from it.
     */
    LogoutNegativeListener(UserProfileActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
