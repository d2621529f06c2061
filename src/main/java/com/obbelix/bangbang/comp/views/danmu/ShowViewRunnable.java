package com.obbelix.bangbang.comp.views.danmu;

import android.view.View;

/**
 * Shows the danmu view, on the UI thread.
 */
class ShowViewRunnable implements Runnable {
    private final DanMuView view;

    ShowViewRunnable(DanMuView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
