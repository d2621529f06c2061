package com.obbelix.bangbang.activity.main;

import com.obbelix.bangbang.utils.UpgradeManager;

/**
 * Runs the app update check for the main screen; a newer version is offered in a prompt on it.
 */
class AppUpdateCheckTask implements Runnable {

    private final ObbelixMainActivity activity;

    AppUpdateCheckTask(ObbelixMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    UpgradeManager.getInstance(activity).checkUpgrade(1);
                }
            }
        });
    }
}
