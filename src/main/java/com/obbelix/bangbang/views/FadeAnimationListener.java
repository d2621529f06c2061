/*
 * Listens to the overlay's fade-out animation; when it ends, it detaches the animation from the
 * RedEnvelopeAnimationView and takes the view out of layout. Start and repeat do nothing.
 */
package com.obbelix.bangbang.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the red envelope overlay when its fade-out ends.
 */
class FadeAnimationListener implements Animation.AnimationListener {
    private final RedEnvelopeAnimationView view;

    FadeAnimationListener(RedEnvelopeAnimationView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        // GONE rather than INVISIBLE, so the overlay no longer takes up space in layout.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
