package com.obbelix.bangbang.activity.camera;

import android.content.DialogInterface;

import com.obbelix.bangbang.common.AccountUtil;

/**
 * "All right" in ImagePublishActivity's tip after repeated failed pictures: the next pictures
 * are taken with the system camera.
 */
class FailTipPositiveListener implements DialogInterface.OnClickListener {
    private final ImagePublishActivity activity;

    FailTipPositiveListener(ImagePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AccountUtil.setUseSystemCamera(activity.getApplicationContext(), true);
        activity.retakePhoto();
    }
}
