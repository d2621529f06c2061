package com.obbelix.bangbang.activity.feed;

import android.view.View;
import android.view.animation.Animation;

/**
 * The photo flying in from the camera screen: the loading animation under it waits until the
 * photo has landed.
 */
class FlyAnimationListener implements Animation.AnimationListener {

    private final FeedSearchActivity activity;

    FlyAnimationListener(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
