package com.obbelix.bangbang.activity.scan;

import android.view.View;

/**
 * Shows ScanWordCameraActicity's latest reading on the main thread: the prompt until a frame has
 * been read, then the words found, or the "nothing found" text while there are none.
 */
class ResultViewUpdater implements Runnable {
    private final ScanWordCameraActicity activity;

    ResultViewUpdater(ScanWordCameraActicity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String result = activity.scanResult;
        boolean scanned = activity.lastRect != null;
        if (result != null && result.length() > 0) {
            activity.resultView.setText(result);
            activity.resultView.setVisibility(View.VISIBLE);
            activity.preResultView.setVisibility(View.GONE);
            activity.noResultView.setVisibility(View.GONE);
        } else {
            activity.resultView.setVisibility(View.GONE);
            activity.preResultView.setVisibility(scanned ? View.GONE : View.VISIBLE);
            activity.noResultView.setVisibility(scanned ? View.VISIBLE : View.GONE);
        }
    }
}
