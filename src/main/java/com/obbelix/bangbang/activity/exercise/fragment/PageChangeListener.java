package com.obbelix.bangbang.activity.exercise.fragment;

import android.support.v4.view.ViewPager;

/**
 * Tells the exercise page which question the pager now shows.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final BaseExerciseFragment fragment;

    PageChangeListener(BaseExerciseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.notifyPageSelected(position);
    }
}
