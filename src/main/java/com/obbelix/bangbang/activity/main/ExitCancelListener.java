package com.obbelix.bangbang.activity.main;

import android.content.DialogInterface;

/**
 * The exit dialog's cancel button: the user stays on the main screen.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

    ExitCancelListener(ObbelixMainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
