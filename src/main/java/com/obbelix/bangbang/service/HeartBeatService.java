package com.obbelix.bangbang.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.obbelix.bangbang.model.ShareSwitch;

/**
 * Keeps the push channel alive. It runs in the ":push" process, which the application starts it
 * in, and the main screen starts it too; every few minutes it makes sure that the push client is
 * connected. It also holds the share switch that the share page reads.
 */
public class HeartBeatService extends Service {
    private static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000L;
    private static ShareSwitch shareSwitch;
    private Handler handler;
    private final Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            PushManager.getInstance().initialize(getApplicationContext());
            handler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    /**
     * The share switches and texts; null until the server has sent them.
     */
    public static ShareSwitch getShareSwitch() {
        return shareSwitch;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        handler.post(heartBeat);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(heartBeat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
