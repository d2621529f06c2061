package com.obbelix.bangbang.exercise.ui;

/**
 * Once the cloze review has filled in the answers, brings the page to the blank the pager shows.
 */
class PageReadyRunnable implements Runnable {
    private final ExerciseClozeAnalyzeFragment fragment;

    PageReadyRunnable(ExerciseClozeAnalyzeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.htmlView != null && fragment.viewPager != null) {
            fragment.notifyQuestionChanged(fragment.viewPager.getCurrentItem());
        }
    }
}
