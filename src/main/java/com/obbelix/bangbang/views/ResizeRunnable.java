package com.obbelix.bangbang.views;

/**
 * Measures a CommHtmlView again after its script reported a new content height.
 */
class ResizeRunnable implements Runnable {
    private final CommHtmlView view;

    ResizeRunnable(CommHtmlView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
