package com.obbelix.bangbang.activity.main;

import android.content.DialogInterface;

/**
 * The exit dialog's confirm button: closes the dialog and leaves the main screen.
 */
class ExitOkListener implements DialogInterface.OnClickListener {

    private final ObbelixMainActivity activity;

    ExitOkListener(ObbelixMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
