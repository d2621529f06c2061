package com.obbelix.bangbang.exercise.ui;

import android.support.v4.view.ViewPager;

/**
 * Keeps the pass's current question in step with the page shown, and tells the page about it.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final ExerciseBaseFragment fragment;

    PageChangeListener(ExerciseBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.passInfo.questIndex = position;
        fragment.notifyQuestionChanged(position);
    }
}
