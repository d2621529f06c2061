package com.obbelix.bangbang.activity.user;

import android.content.DialogInterface;

/**
 * Exit dialog of the login screen: cancelling keeps the user there.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

    ExitCancelListener(LoginRegisterActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
