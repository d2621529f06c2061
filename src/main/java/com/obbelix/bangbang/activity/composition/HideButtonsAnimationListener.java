/*
 * Tracks the slide-out of CompositionListActivity's grade and subject buttons: the shared
 * buttonsAnimating flag is true from the animation's start to its end, and at the end the buttons
 * layout is cleared and set GONE.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.view.animation.Animation;

/**
 * CompositionListActivity's grade and subject buttons slide away, out of the way of the list.
 */
class HideButtonsAnimationListener implements Animation.AnimationListener {
    private final CompositionListActivity activity;

    HideButtonsAnimationListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // ListScrollListener reads this flag and starts no new hide while it is true.
        activity.buttonsAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.buttonsAnimating = false;
        activity.buttonsLayout.clearAnimation();
        activity.buttonsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
