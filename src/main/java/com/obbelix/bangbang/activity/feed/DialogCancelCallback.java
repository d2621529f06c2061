/*
 * Closes the dialog through FeedSearchActivity.dismissDialog(true) rather than through the
 * DialogInterface passed in. The button index is ignored.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.DialogInterface;

/**
 * The live dialog's cancel button closes it.
 */
class DialogCancelCallback implements DialogInterface.OnClickListener {

    private final FeedSearchActivity activity;

    DialogCancelCallback(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(true);
    }
}
