package com.obbelix.bangbang.activity.user;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Once the arrow has faded in, its tap target takes over.
 */
class ArrowShowAnimatorListener extends AnimatorListenerAdapter {

    private final RegisterFragment fragment;

    ArrowShowAnimatorListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.arrow2View.setVisibility(View.VISIBLE);
    }
}
