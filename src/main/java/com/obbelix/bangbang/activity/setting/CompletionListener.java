package com.obbelix.bangbang.activity.setting;

import android.media.MediaPlayer;

/**
 * Closes VideoActivity when its video has played to the end.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {

    private final VideoActivity activity;

    CompletionListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.ended = true;
        activity.finish();
    }
}
