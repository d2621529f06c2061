package com.obbelix.bangbang.activity.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Go to settings" in ImagePublishActivity's no-Wi-Fi tip: opens the system's Wi-Fi settings;
 * the crop stays for when the user comes back.
 */
class WifiPositiveListener implements DialogInterface.OnClickListener {
    private final ImagePublishActivity activity;

    WifiPositiveListener(ImagePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
