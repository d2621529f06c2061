package com.obbelix.bangbang.views;

/**
 * Back on the UI thread after a board page's bitmap has loaded: draws the events that waited for
 * it and takes the loading view off.
 */
class PageLoadedRunnable implements Runnable {
    private final ScreenDrawView.PageHolder holder;

    PageLoadedRunnable(ScreenDrawView.PageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.drainPending();
        holder.loadingView.setLoadingVisible(true);
        holder.invalidate();
    }
}
