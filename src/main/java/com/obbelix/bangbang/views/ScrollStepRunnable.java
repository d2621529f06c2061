package com.obbelix.bangbang.views;

/**
 * One step of ScreenDrawView's scroller; posts itself again until the scroller has finished.
 */
class ScrollStepRunnable implements Runnable {
    private final ScreenDrawView view;

    ScrollStepRunnable(ScreenDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.scroller.computeScrollOffset()) {
            view.scrollTo(0, view.scroller.getCurrY());
            view.handler.post(this);
        }
    }
}
