package com.obbelix.bangbang.activity.feed;

import android.view.View;
import android.view.animation.Animation;

/**
 * The mask goes as the subject grid starts to close, and the grid once it is up, unless it was
 * opened again meanwhile.
 */
class SlideUpAnimListener implements Animation.AnimationListener {

    private final CollectionListActivity activity;

    SlideUpAnimListener(CollectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.maskView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!activity.titleMenu.isSelected()) {
            activity.subjectGrid.clearAnimation();
            activity.subjectGrid.setVisibility(View.GONE);
        }
    }
}
