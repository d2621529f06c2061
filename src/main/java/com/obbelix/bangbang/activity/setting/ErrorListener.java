package com.obbelix.bangbang.activity.setting;

import android.media.MediaPlayer;

/**
 * Closes VideoActivity when its video can't be played; the error counts as handled, so no system
 * dialog shows.
 */
class ErrorListener implements MediaPlayer.OnErrorListener {

    private final VideoActivity activity;

    ErrorListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.finish();
        return true;
    }
}
