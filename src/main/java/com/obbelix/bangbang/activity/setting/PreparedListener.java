package com.obbelix.bangbang.activity.setting;

import android.media.MediaPlayer;

/**
 * Keeps the screen on while VideoActivity's video is ready to play.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {

    private final VideoActivity activity;

    PreparedListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.videoView.setKeepScreenOn(true);
    }
}
