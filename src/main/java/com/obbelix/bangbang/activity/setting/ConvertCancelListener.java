package com.obbelix.bangbang.activity.setting;

import android.content.DialogInterface;

/**
 * The cancel button of ConvertCentreActivity's amount dialog: it closes the dialog.
 */
class ConvertCancelListener implements DialogInterface.OnClickListener {

    ConvertCancelListener(ConvertCentreActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
