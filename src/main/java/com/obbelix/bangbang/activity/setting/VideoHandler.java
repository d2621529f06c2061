package com.obbelix.bangbang.activity.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Starts VideoActivity's video (message 1) once the screen has had a moment to settle.
 */
class VideoHandler extends Handler {

    private final VideoActivity activity;

    VideoHandler(VideoActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && !activity.started) {
            activity.playVideo();
        }
    }
}
