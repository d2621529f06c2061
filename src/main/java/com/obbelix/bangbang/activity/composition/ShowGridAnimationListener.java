/*
 * Raises CompositionListActivity's mask as the grade or subject grid's drop-in begins;
 * HideGridAnimationListener takes it down again once the grid has slid away and no button is
 * selected.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.view.animation.Animation;

/**
 * CompositionListActivity's grade or subject grid drops in: the mask comes up behind it.
 */
class ShowGridAnimationListener implements Animation.AnimationListener {
    private final CompositionListActivity activity;

    ShowGridAnimationListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.mask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
