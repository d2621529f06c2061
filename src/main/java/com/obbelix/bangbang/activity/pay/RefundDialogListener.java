package com.obbelix.bangbang.activity.pay;

import android.app.Activity;

import com.obbelix.bangbang.views.ObbelixDialog;

/**
 * The button of ClassRefundActivity's result dialog: closes the dialog, and the screen too once a
 * refund was accepted.
 */
class RefundDialogListener implements ObbelixDialog.DialogInterfaceListener {

    private final ClassRefundActivity activity;

    RefundDialogListener(ClassRefundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doPositiveClick() {
        activity.dismissDialog(false);
        if (activity.refundPending) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void doNegativeClick() {
        activity.dismissDialog(false);
    }
}
