package com.obbelix.bangbang.user.ui;

import android.content.DialogInterface;

/**
 * The QQ number was confirmed in the dialog: it is sent to be bound.
 */
class BindQqConfirmListener implements DialogInterface.OnClickListener {

    private final UserBindQQFragment fragment;
    private final String qq;

    BindQqConfirmListener(UserBindQQFragment fragment, String qq) {
        this.fragment = fragment;
        this.qq = qq;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.requestBindQq(qq);
    }
}
