package com.obbelix.bangbang.guwen.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The grade picker of GuWenMainFragment has slid away: it and the mask leave the screen.
 */
class SlideUpListener implements Animation.AnimationListener {
    private final GuWenMainFragment fragment;

    SlideUpListener(GuWenMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.categoryLayout.clearAnimation();
        fragment.categoryLayout.setVisibility(View.GONE);
        fragment.maskView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
