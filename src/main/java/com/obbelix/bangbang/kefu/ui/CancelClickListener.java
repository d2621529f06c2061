/*
 * Dismisses the dialog on click; ConfirmClickListener runs its own step first and then calls this.
 */
package com.obbelix.bangbang.kefu.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Closes the page's call dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * Held weakly so an open dialog does not keep the page alive; subclasses read it and must
     * handle null.
     */
    final WeakReference<KefuMainFragment> fragmentRef;

    CancelClickListener(KefuMainFragment fragment) {
        fragmentRef = new WeakReference<KefuMainFragment>(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
