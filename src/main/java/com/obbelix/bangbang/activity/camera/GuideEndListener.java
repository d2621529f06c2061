/*
 * Sets ImagePublishActivity's crop guide to GONE, so it takes no layout space, once the fade-out
 * animator ends or is cancelled.
 */
package com.obbelix.bangbang.activity.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Takes ImagePublishActivity's crop guide away once it has faded out.
 */
class GuideEndListener extends AnimatorListenerAdapter {
    private final ImagePublishActivity activity;

    GuideEndListener(ImagePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // When there is no guide view, the end of the fade does nothing.
        if (activity.guideView != null) {
            activity.guideView.setVisibility(View.GONE);
        }
    }
}
