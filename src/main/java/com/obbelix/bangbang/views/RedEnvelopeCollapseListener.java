/*
 * Completes the collapse of a FeedRedEnvelopeView. When the slide-out animation ends, it sets
 * state 1 and swaps the visible child from shownView to hiddenView. Start and repeat are ignored.
 */
package com.obbelix.bangbang.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the collapsed image again once the envelope has slid out.
 */
class RedEnvelopeCollapseListener implements Animation.AnimationListener {
    private final FeedRedEnvelopeView view;

    RedEnvelopeCollapseListener(FeedRedEnvelopeView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // State 1 marks the envelope as collapsed; RedEnvelopeExpandListener sets 2 once it is
        // open.
        view.state = 1;
        view.shownView.setVisibility(View.GONE);
        view.hiddenView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
