package com.obbelix.bangbang.activity.feed;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * Keeps the title bar's tabs following the pager and makes the shown page the one that the clear
 * menu acts on.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private final FeedListActivity activity;
    private final ViewPager.OnPageChangeListener tabListener;

    TabPageChangeListener(FeedListActivity activity, PagerSlidingTabStrip tabStrip) {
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
        if (activity.currentFragment != null) {
            activity.currentFragment.dismissPopup();
        }
        activity.currentFragment = activity.fragments.get(position);
        activity.updateMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabListener.onPageScrollStateChanged(state);
    }
}
