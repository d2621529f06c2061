package com.obbelix.bangbang.activity.main;

import android.content.DialogInterface;

/**
 * The lottery prize dialog's button: the prize was seen, the dialog closes.
 */
class LotteryOkListener implements DialogInterface.OnClickListener {

    LotteryOkListener(ObbelixMainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
