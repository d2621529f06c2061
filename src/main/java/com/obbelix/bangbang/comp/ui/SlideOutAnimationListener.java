/*
 * Only the start of the animation is acted on; the end and repeat callbacks are left empty.
 */
package com.obbelix.bangbang.comp.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * CompSearchResultFragment's filter grid drops in: the mask comes up behind it.
 */
class SlideOutAnimationListener implements Animation.AnimationListener {
    private final CompSearchResultFragment fragment;

    SlideOutAnimationListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Showing the mask at the start rather than the end keeps the results covered for the
        // whole drop.
        fragment.maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
