package com.obbelix.bangbang.comp.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * CompSearchResultFragment's filter grid has slid away: it and the mask leave the screen, unless
 * the other list opened meanwhile.
 */
class SlideInAnimationListener implements Animation.AnimationListener {
    private final CompSearchResultFragment fragment;

    SlideInAnimationListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!fragment.gradeButton.isSelected() && !fragment.subjectButton.isSelected()) {
            fragment.gradeSubjectGrid.clearAnimation();
            fragment.gradeSubjectGrid.setVisibility(View.GONE);
            fragment.maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
