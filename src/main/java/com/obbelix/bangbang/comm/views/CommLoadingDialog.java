/*
 * A LoadingDialog subclass whose setContentMessage passes the text straight to the inherited
 * setMessage.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;

import com.obbelix.bangbang.views.LoadingDialog;

/**
 * The loading dialog of the CorePage screens.
 */
public class CommLoadingDialog extends LoadingDialog {

    public CommLoadingDialog(Context context) {
        super(context);
    }

    public void setContentMessage(String message) {
        setMessage(message);
    }
}
