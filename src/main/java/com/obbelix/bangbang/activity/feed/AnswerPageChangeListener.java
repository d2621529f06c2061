package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * For the answer now shown: its page, its
 * collect button and the time spent on the one before.
 */
class AnswerPageChangeListener extends TabStripPageListener {

    private final FeedSearchActivity activity;

    AnswerPageChangeListener(FeedSearchActivity activity, PagerSlidingTabStrip tabStrip) {
        super(tabStrip);
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        activity.hidePopupIfShowing();
        if (position < activity.fragments.size()) {
            activity.currentFragment = activity.fragments.get(position);
        }
        activity.updateCollectState(position);
        activity.reportPageStay(position);
    }
}
