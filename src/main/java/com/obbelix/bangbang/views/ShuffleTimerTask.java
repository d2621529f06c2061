package com.obbelix.bangbang.views;

import java.util.TimerTask;

/**
 * Each tick of ShuffleView's timer asks its handler for the next frame.
 */
class ShuffleTimerTask extends TimerTask {
    private final ShuffleView view;

    ShuffleTimerTask(ShuffleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animHandler.sendEmptyMessage(0);
    }
}
