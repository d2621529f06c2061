package com.obbelix.bangbang.activity.setting;

import android.content.DialogInterface;

/**
 * The left button of UnBindQQActivity's dialog, labelled confirm: it closes the dialog and asks
 * the server to unbind.
 */
class NegativeClickListener implements DialogInterface.OnClickListener {

    private final UnBindQQActivity activity;

    NegativeClickListener(UnBindQQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.requestUnbind();
    }
}
