package com.obbelix.bangbang.activity.exercise.fragment;

import android.content.DialogInterface;

/**
 * The negative button of the live dialog: closes it.
 */
class LiveNegativeListener implements DialogInterface.OnClickListener {

    LiveNegativeListener(SingleChoiceAnalyzeFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
