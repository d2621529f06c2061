package com.obbelix.bangbang.activity.user;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs on the UI thread after each recognition. The next frame may be recognised from now on; once
 * the same card number has come back twice in a row it is returned as "cardInfo".
 */
class ResultRunnable implements Runnable {

    private final TransCamActivity activity;

    ResultRunnable(TransCamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.taskRunning = false;
        String result = activity.result;
        if (result != null && result.equals(activity.currentStr) && activity.resultHistory.size() >= 2) {
            Intent data = new Intent();
            data.putExtra("cardInfo", result);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
