/*
 * Finishes the login screen once the user confirms the exit dialog.
 */
package com.obbelix.bangbang.activity.user;

import android.content.DialogInterface;

/**
 * Exit dialog of the login screen: confirming closes it.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

    private final LoginRegisterActivity activity;

    ExitConfirmListener(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before finish() so it does not outlive the activity that owns
        // it.
        dialog.dismiss();
        activity.finish();
    }
}
