package com.obbelix.bangbang.activity.exercise.fragment;

/**
 * After the reviewed cloze article is filled in, brings it to the blank the pager shows.
 */
class DelayedScrollRunnable implements Runnable {
    private final ClozeAnalyzeFragment fragment;

    DelayedScrollRunnable(ClozeAnalyzeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null && fragment.viewPager != null) {
            fragment.notifyPageSelected(fragment.viewPager.getCurrentItem());
        }
    }
}
