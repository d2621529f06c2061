package com.obbelix.bangbang.activity.user;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * The arrow's tap target goes as soon as the arrow starts to fade out.
 */
class ArrowHideAnimatorListener extends AnimatorListenerAdapter {

    private final RegisterFragment fragment;

    ArrowHideAnimatorListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.arrow2View.setVisibility(View.GONE);
    }
}
