package com.obbelix.bangbang.exercise.ui;

import com.obbelix.bangbang.comm.views.CommHtmlView;

/**
 * Lays a page out again once a web view's content has taken its height, so what sits below it
 * moves into place.
 */
class AnalyzeQuestSizeListener implements CommHtmlView.OnViewSizeChangedListener {
    private final ExerciseBaseFragment fragment;

    AnalyzeQuestSizeListener(ExerciseBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSizeChanged(final CommHtmlView view, float height) {
        if (height <= 0 || fragment.isPageDestroyed()) {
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
