package com.obbelix.bangbang.activity.user;

import android.view.animation.Animation;

/**
 * When the last code box has slid in, the keyboard opens on the hidden code field.
 */
class VerifyAnimationEndListener implements Animation.AnimationListener {

    private final RegisterFragment fragment;

    VerifyAnimationEndListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.isAdded()) {
            fragment.showKeyboard(fragment.tempEt);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
