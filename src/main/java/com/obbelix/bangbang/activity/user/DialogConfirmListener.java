/*
 * Finishes the activity that hosts the register fragment once the user confirms leaving.
 */
package com.obbelix.bangbang.activity.user;

import android.content.DialogInterface;

/**
 * Exit dialog of the register page: confirming closes the screen.
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {

    private final RegisterFragment fragment;

    DialogConfirmListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A detached fragment returns null from getActivity(), and then there is nothing to
        // finish.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
