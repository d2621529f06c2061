package com.obbelix.bangbang.activity.exercise.fragment;

import android.content.DialogInterface;

/**
 * The positive button of the live dialog: closes it, and opens live tutoring unless the dialog
 * said live is closed or barred.
 */
class LivePositiveListener implements DialogInterface.OnClickListener {
    private final SingleChoiceAnalyzeFragment fragment;
    private final boolean offLivePull;

    LivePositiveListener(SingleChoiceAnalyzeFragment fragment, boolean offLivePull) {
        this.fragment = fragment;
        this.offLivePull = offLivePull;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!offLivePull && fragment.liveConfig != null) {
            fragment.openLive(fragment.liveConfig);
        }
    }
}
