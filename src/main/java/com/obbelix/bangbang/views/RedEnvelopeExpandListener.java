package com.obbelix.bangbang.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Swaps the collapsed image for the open one as the envelope slides in, and marks it open at the
 * end.
 */
class RedEnvelopeExpandListener implements Animation.AnimationListener {
    private final FeedRedEnvelopeView view;

    RedEnvelopeExpandListener(FeedRedEnvelopeView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.shownView.setVisibility(View.VISIBLE);
        view.hiddenView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.state = 2;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
