package com.obbelix.bangbang.activity.exercise;

/**
 * Closes the confirm screen once the result screen has opened over it.
 */
class ReturnDelayTask implements Runnable {
    private final SubmitConfirmActivity activity;

    ReturnDelayTask(SubmitConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
