package com.obbelix.bangbang.exercise.views;

import android.widget.Scroller;

/**
 * Drives AnimationScrollView's animated scroll: moves to the scroller's current position and
 * posts itself again until the animation ends.
 */
class ScrollViewRunnable implements Runnable {
    private final AnimationScrollView view;

    ScrollViewRunnable(AnimationScrollView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Scroller scroller = view.scroller;
        if (scroller.computeScrollOffset()) {
            view.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            view.post(this);
        }
    }
}
