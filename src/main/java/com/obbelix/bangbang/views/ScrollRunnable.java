package com.obbelix.bangbang.views;

/**
 * Hands a scroll that a CommHtmlView's script reported to its scroll listener, on the UI thread.
 */
class ScrollRunnable implements Runnable {
    private final CommHtmlView view;
    private final int scrollY;
    private final int oldScrollY;
    private final int maxScrollY;

    ScrollRunnable(CommHtmlView view, int scrollY, int oldScrollY, int maxScrollY) {
        this.view = view;
        this.scrollY = scrollY;
        this.oldScrollY = oldScrollY;
        this.maxScrollY = maxScrollY;
    }

    @Override
    public void run() {
        if (view.listener != null) {
            view.listener.onScroll(scrollY, oldScrollY, maxScrollY);
        }
    }
}
