/*
 * Ends the slide-out of CompositionListActivity's grade or subject grid by hiding the grid and the
 * mask, but only if neither button is selected, since a selected button means a grid was asked for
 * again while this one was leaving.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.view.animation.Animation;

/**
 * CompositionListActivity's grid has slid away: it and the mask go, unless the other list
 * opened meanwhile.
 */
class HideGridAnimationListener implements Animation.AnimationListener {
    private final CompositionListActivity activity;

    HideGridAnimationListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Example: the grade grid is hiding and subject is tapped before the animation ends;
        // subjectButton is then selected, so the grid and mask stay up.
        if (!activity.gradeButton.isSelected() && !activity.subjectButton.isSelected()) {
            activity.gradeSubjectGrid.clearAnimation();
            activity.gradeSubjectGrid.setVisibility(View.GONE);
            activity.mask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
