package com.obbelix.bangbang.user.ui;

import android.content.DialogInterface;

/**
 * The QQ number was not confirmed: the dialog closes and the number can be edited.
 */
class BindQqCancelListener implements DialogInterface.OnClickListener {

    BindQqCancelListener(UserBindQQFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
