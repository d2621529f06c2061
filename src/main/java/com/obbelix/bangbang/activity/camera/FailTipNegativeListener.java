package com.obbelix.bangbang.activity.camera;

import android.content.DialogInterface;

/**
 * "Forget it" in ImagePublishActivity's tip after repeated failed pictures: back to the app's
 * camera.
 */
class FailTipNegativeListener implements DialogInterface.OnClickListener {
    private final ImagePublishActivity activity;

    FailTipNegativeListener(ImagePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.retakePhoto();
    }
}
