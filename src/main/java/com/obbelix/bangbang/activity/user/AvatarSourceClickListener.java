/*
 * Routes the choice made in the avatar source dialog to UserProfileActivity's camera or gallery
 * flow.
 */
package com.obbelix.bangbang.activity.user;

import android.content.DialogInterface;
import android.content.Intent;

import com.obbelix.comm.ToastUtils;

/**
 * Avatar source picked from R.array.getPic: 0 takes a photo into the upload file, 1 opens the
 * gallery.
 */
class AvatarSourceClickListener implements DialogInterface.OnClickListener {

    private final UserProfileActivity activity;

    AvatarSourceClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent camera = ToastUtils.createCameraIntent(activity, activity.getUploadFile().getAbsolutePath());
            // The camera result comes back to the page under request code 2.
            activity.startActivityForResult(camera, 2);
        } else {
            activity.pickImage();
        }
    }
}
