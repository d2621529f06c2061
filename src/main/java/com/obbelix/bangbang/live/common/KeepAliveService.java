package com.obbelix.bangbang.live.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obbelix.live.LiveLog;

/**
 * Runs while a session screen is open, so that the system keeps the app's process while the
 * session goes on in the background.
 */
public class KeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LiveLog.e("KeepAliveService started");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LiveLog.e("KeepAliveService stopped");
        super.onDestroy();
    }
}
