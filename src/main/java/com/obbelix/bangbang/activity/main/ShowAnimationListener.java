/*
 * Attached to the grid's slide-in animation, this makes the fragment's mask visible when the
 * animation starts; end and repeat do nothing, so nothing here hides the mask again.
 */
package com.obbelix.bangbang.activity.main;

import android.view.View;
import android.view.animation.Animation;

/**
 * The mask behind the subject/term grid appears as the grid slides in.
 */
class ShowAnimationListener implements Animation.AnimationListener {

    private final ExerciseFragment fragment;

    ShowAnimationListener(ExerciseFragment fragment) {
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
