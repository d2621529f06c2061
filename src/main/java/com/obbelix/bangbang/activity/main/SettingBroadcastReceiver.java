/*
 * Routes the setting page's broadcasts: message updates refresh the message state, the share
 * switch refreshes the share state, and any other action refreshes the account state, all skipped
 * while the fragment is unavailable.
 */
package com.obbelix.bangbang.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the setting page's red points when their sources change.
 */
class SettingBroadcastReceiver extends BroadcastReceiver {

    private final SettingFragment fragment;

    SettingBroadcastReceiver(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive after the fragment has left its activity, and its views are not
        // updated then.
        if (fragment.isUnavailable()) {
            return;
        }
        String action = intent.getAction();
        if ("com.obbelix.bangbang.broadcast.update_message".equals(action)) {
            fragment.updateMessageState();
        } else if ("com.obbelix.bangbang.broadcast.thirdparty_share_switch".equals(action)) {
            fragment.updateShareState();
        } else {
            // download.stoped and setting_tabbar_red_point concern the theme entry.
            fragment.updateAccountState();
        }
    }
}
