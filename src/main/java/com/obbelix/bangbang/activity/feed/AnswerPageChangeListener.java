package com.obbelix.bangbang.activity.feed;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * Keeps the title bar's tabs following the answers, and for the answer now shown: its page, its
 * collect button and the time spent on the one before.
 */
class AnswerPageChangeListener implements ViewPager.OnPageChangeListener {

    private final FeedSearchActivity activity;
    private final ViewPager.OnPageChangeListener tabListener;

    AnswerPageChangeListener(FeedSearchActivity activity, PagerSlidingTabStrip tabStrip) {
        this.activity = activity;
        this.tabListener = tabStrip.new PageChangeListener();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabListener.onPageSelected(position);
        activity.hidePopupIfShowing();
        if (position < activity.fragments.size()) {
            activity.currentFragment = activity.fragments.get(position);
        }
        activity.updateCollectState(position);
        activity.reportPageStay(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabListener.onPageScrollStateChanged(state);
    }
}
