package com.obbelix.bangbang.activity.camera;

import android.content.DialogInterface;

/**
 * "I know" in ImagePublishActivity's no-Wi-Fi tip: the crop is submitted over the mobile network.
 */
class WifiNegativeListener implements DialogInterface.OnClickListener {
    private final ImagePublishActivity activity;

    WifiNegativeListener(ImagePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.submitCrop();
    }
}
