package com.obbelix.bangbang.activity.exercise;

/**
 * Shows the pass's result again once the result screen has been laid out.
 */
class ShowResultTask implements Runnable {
    private final ExerciseResultActivity activity;

    ShowResultTask(ExerciseResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.initResult();
        }
    }
}
