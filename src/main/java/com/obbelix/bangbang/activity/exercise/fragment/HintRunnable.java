/*
 * Hides a guide hint when run: it looks the hint id up in the fragment's current view and sets it
 * GONE, doing nothing if there is no view or no such id.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;

/**
 * Hides one of an exercise page's guide hints.
 */
class HintRunnable implements Runnable {
    private final BaseExerciseFragment fragment;
    private final int hintId;

    HintRunnable(BaseExerciseFragment fragment, int hintId) {
        this.fragment = fragment;
        this.hintId = hintId;
    }

    @Override
    public void run() {
        View root = fragment.getView();
        View hint = root == null ? null : root.findViewById(hintId);
        if (hint != null) {
            hint.setVisibility(View.GONE);
        }
    }
}
