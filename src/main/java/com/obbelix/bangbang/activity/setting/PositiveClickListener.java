package com.obbelix.bangbang.activity.setting;

import android.content.DialogInterface;

/**
 * The right button of UnBindQQActivity's dialog, labelled cancel: it only closes the dialog.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

    PositiveClickListener(UnBindQQActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
