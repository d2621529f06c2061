package com.obbelix.bangbang.activity.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * When the hint of VideoActivity's camera video has turned, it goes and the video starts.
 */
class RotateCallback extends AnimatorListenerAdapter {

    private final VideoActivity activity;

    RotateCallback(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!activity.isPageFinishing()) {
            activity.hitLayout.setVisibility(View.GONE);
            activity.videoView.start();
        }
    }
}
