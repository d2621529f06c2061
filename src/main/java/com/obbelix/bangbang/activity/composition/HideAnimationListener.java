/*
 * Finishes hiding ExcellentCompositionListActivity's category grid: when its slide-out animation
 * ends, the grid and the mask view behind it are both set GONE through the activity's
 * package-visible fields.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.view.animation.Animation;

/**
 * ExcellentCompositionListActivity's category grid has slid away: it and the mask go.
 */
class HideAnimationListener implements Animation.AnimationListener {
    private final ExcellentCompositionListActivity activity;

    HideAnimationListener(ExcellentCompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the finished animation detaches it from the grid before hiding, so a later show
        // does not start from a leftover slide-out.
        activity.categoryGrid.clearAnimation();
        activity.categoryGrid.setVisibility(View.GONE);
        activity.maskView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
