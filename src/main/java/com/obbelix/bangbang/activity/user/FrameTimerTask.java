package com.obbelix.bangbang.activity.user;

import java.util.TimerTask;

/**
 * Redraws the scan box over the camera preview on every timer tick.
 */
class FrameTimerTask extends TimerTask {

    private final TransCamActivity activity;

    FrameTimerTask(TransCamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.coverView != null) {
            activity.coverView.postInvalidate();
        }
    }
}
