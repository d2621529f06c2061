package com.obbelix.bangbang.activity.user;

import android.content.DialogInterface;

/**
 * Exit dialog of the register page: cancelling keeps the user on the page.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {

    DialogCancelListener(RegisterFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
