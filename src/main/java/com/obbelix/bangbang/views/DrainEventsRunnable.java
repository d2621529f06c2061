package com.obbelix.bangbang.views;

/**
 * Draws the events that ScreenDrawView has queued, on the UI thread.
 */
class DrainEventsRunnable implements Runnable {
    private final ScreenDrawView view;

    DrainEventsRunnable(ScreenDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.drainEvents();
    }
}
