package com.obbelix.bangbang.activity.feed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the subject grid has dropped down, the mask behind it catches taps; if the grid was closed
 * meanwhile it is hidden instead.
 */
class SlideDownAnimListener implements Animation.AnimationListener {

    private final CollectionListActivity activity;

    SlideDownAnimListener(CollectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.titleMenu.isSelected()) {
            activity.maskView.setVisibility(View.VISIBLE);
        } else {
            activity.subjectGrid.clearAnimation();
            activity.subjectGrid.setVisibility(View.GONE);
        }
    }
}
