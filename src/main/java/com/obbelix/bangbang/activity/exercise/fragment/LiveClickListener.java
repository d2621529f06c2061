package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;

import com.obbelix.util.ToastUtil;

/**
 * The live-tutoring button under a reviewed question: asks for the live configuration.
 */
class LiveClickListener implements View.OnClickListener {
    private final SingleChoiceAnalyzeFragment fragment;

    LiveClickListener(SingleChoiceAnalyzeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!ToastUtil.isFastDoubleClick()) {
            fragment.requestLiveConfig();
        }
    }
}
