package com.obbelix.bangbang.activity.feed;

import android.content.DialogInterface;
import android.content.Intent;

import com.obbelix.bangbang.activity.user.SchoolActivity;

/**
 * Sharing needs the user's school and class: the tip's button opens the school choice.
 */
class CompleteTipsCallback implements DialogInterface.OnClickListener {

    private final FeedSearchActivity activity;

    CompleteTipsCallback(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(true);
        activity.startActivityForResult(new Intent(activity, SchoolActivity.class),
                FeedSearchActivity.REQUEST_SCHOOL);
    }
}
