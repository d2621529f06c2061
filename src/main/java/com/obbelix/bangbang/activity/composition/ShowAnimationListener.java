/*
 * Makes the mask visible as soon as the category grid's drop-in animation starts, so it is up for
 * the whole slide; the end and repeat callbacks do nothing, and HideAnimationListener takes the
 * mask down.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.view.animation.Animation;

/**
 * ExcellentCompositionListActivity's category grid drops in: the mask comes up behind it.
 */
class ShowAnimationListener implements Animation.AnimationListener {
    private final ExcellentCompositionListActivity activity;

    ShowAnimationListener(ExcellentCompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
