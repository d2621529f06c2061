package com.obbelix.bangbang.activity.main;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the subject/term grid has slid out, the grid and its mask are removed from the screen.
 */
class HideAnimationListener implements Animation.AnimationListener {

    private final ExerciseFragment fragment;

    HideAnimationListener(ExerciseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.subjectTermGrid.clearAnimation();
        fragment.subjectTermGrid.setVisibility(View.GONE);
        fragment.maskView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
