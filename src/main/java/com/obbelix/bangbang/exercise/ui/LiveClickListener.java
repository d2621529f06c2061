package com.obbelix.bangbang.exercise.ui;

import android.view.View;

import com.obbelix.comm.ClickUtils;

/**
 * The live-tutoring button under a reviewed question: asks the live service whether it can open.
 */
class LiveClickListener implements View.OnClickListener {
    private final ExerciseSingleChoiceAnalyzeFragment fragment;

    LiveClickListener(ExerciseSingleChoiceAnalyzeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick()) {
            fragment.checkLive(true);
        }
    }
}
