package com.obbelix.bangbang.activity.setting;

import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.ShareServer;

/**
 * A new hotspot takes a moment to get its address: this waits up to 10 seconds for the device's
 * local address and then shows the share URL of WifiShareActivity again.
 */
class ShareUrlTask implements Runnable {

    private final WifiShareActivity activity;

    ShareUrlTask(WifiShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 0; i < 20 && ShareServer.getLocalIp() == null; i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
        final String url = activity.buildShareUrl();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) activity.findViewById(R.id.skin_url_name)).setText(url);
            }
        });
    }
}
