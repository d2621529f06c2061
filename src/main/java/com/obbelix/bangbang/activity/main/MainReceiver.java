package com.obbelix.bangbang.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbelix.bangbang.common.AccountUtil;

/**
 * Broadcasts the main screen reacts to: logout, the system camera, and the tab red points.
 */
class MainReceiver extends BroadcastReceiver {

    private final ObbelixMainActivity activity;

    MainReceiver(ObbelixMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obbelix.bangbang.broadcast.user_not_login".equals(action)) {
            activity.handleLogout(intent);
        } else if ("com.obbelix.bangbang.broadcast.open_system_camera".equals(action)) {
            // The photo taken is published into the feed the broadcast names, if any.
            activity.pendingFid = intent.getStringExtra("fid");
            activity.openSystemCamera(intent.getBooleanExtra("system_camera_faile_tip", true));
        } else if ("com.obbelix.bangbang.broadcast.open_system_camera_error".equals(action)) {
            // The system camera could not be started, so later photos use the app's own camera.
            AccountUtil.setUseSystemCamera(context.getApplicationContext(), false);
        } else if ("com.obbelix.bangbang.broadcast.share_new_tip".equals(action)) {
            activity.refreshShareRedPoint();
        } else if ("com.obbelix.bangbang.broadcast.update_message".equals(action)) {
            activity.refreshPendingRedPoint();
        } else if ("com.obbelix.bangbang.broadcast.more_tabbar_red_point".equals(action)) {
            activity.refreshMoreRedPoint();
        } else {
            // cancel_share_tip, thirdparty_share_switch and setting_tabbar_red_point: a source of
            // the setting tab's red point was cleared.
            activity.hideSettingRedPoint();
        }
    }
}
