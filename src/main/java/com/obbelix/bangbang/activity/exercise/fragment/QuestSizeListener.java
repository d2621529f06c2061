package com.obbelix.bangbang.activity.exercise.fragment;

import com.obbelix.bangbang.views.CommHtmlView;

/**
 * Lays an exercise page out again once a web view's content has taken its height, so what sits
 * below it moves into place.
 */
class QuestSizeListener implements CommHtmlView.SizeChangedListener {
    private final BaseExerciseFragment fragment;

    QuestSizeListener(BaseExerciseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSizeChanged(final CommHtmlView view, float height) {
        if (height <= 0 || fragment.getActivity() == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestLayout();
            }
        }, 200);
    }
}
