package com.obbelix.bangbang.activity.camera;

import android.content.DialogInterface;

/**
 * "Take again" in ImagePublishActivity's blurred-picture dialog: back to the camera.
 */
class RephotoPositiveListener implements DialogInterface.OnClickListener {
    private final ImagePublishActivity activity;

    RephotoPositiveListener(ImagePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.retakePhoto();
    }
}
