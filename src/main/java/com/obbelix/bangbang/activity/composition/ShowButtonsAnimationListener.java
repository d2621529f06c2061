/*
 * Mirrors HideButtonsAnimationListener for the slide-in: buttonsAnimating is true while the
 * animation runs and false once it ends.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.view.animation.Animation;

/**
 * CompositionListActivity's grade and subject buttons slide in.
 */
class ShowButtonsAnimationListener implements Animation.AnimationListener {
    private final CompositionListActivity activity;

    ShowButtonsAnimationListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.buttonsAnimating = true;
        // The layout is made VISIBLE at the start so the slide-in is drawn; a GONE view would not
        // show it.
        activity.buttonsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.buttonsAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
