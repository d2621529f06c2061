/*
 * Refreshes the search screen's buttons only when the animation ends, and not if the activity is
 * finishing. Start and repeat events are ignored.
 */
package com.obbelix.bangbang.activity.feed;

import android.view.animation.Animation;

/**
 * The answers have slid in: the bottom buttons follow.
 */
class DetailAnimationListener implements Animation.AnimationListener {

    private final FeedSearchActivity activity;

    DetailAnimationListener(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!activity.isFinishing()) {
            activity.refreshButtons();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
