package com.obbelix.bangbang.common;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.obbelix.bangbang.service.HeartBeatService;

/**
 * Quits the app, as the exit dialogs, a forced upgrade and a crash ask: stops the background
 * service and ends the process. The signed-in user stays signed in for the next start.
 */
public class AccountLogout {

    public static void logout(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            app.stopService(new Intent(app, HeartBeatService.class));
        }
        Process.killProcess(Process.myPid());
    }
}
