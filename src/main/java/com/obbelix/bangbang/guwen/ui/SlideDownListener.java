package com.obbelix.bangbang.guwen.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The grade picker of GuWenMainFragment drops in: the dimming mask comes up behind it.
 */
class SlideDownListener implements Animation.AnimationListener {
    private final GuWenMainFragment fragment;

    SlideDownListener(GuWenMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
