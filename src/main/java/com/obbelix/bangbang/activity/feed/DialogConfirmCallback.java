package com.obbelix.bangbang.activity.feed;

import android.content.DialogInterface;

/**
 * The live dialog's confirm button: a notice that live is closed or barred only closes; a hint
 * goes on to the live class (or to buying classes).
 */
class DialogConfirmCallback implements DialogInterface.OnClickListener {

    private final FeedSearchActivity activity;
    private final boolean cancelable;

    DialogConfirmCallback(FeedSearchActivity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(true);
        if (!cancelable && activity.liveConfig != null) {
            activity.openLiveOrBuy(activity.liveConfig);
        }
    }
}
