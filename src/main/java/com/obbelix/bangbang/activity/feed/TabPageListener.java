package com.obbelix.bangbang.activity.feed;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * Keeps the title bar's tabs following the pager and filters the newly shown tab by the chosen
 * subject.
 */
class TabPageListener implements ViewPager.OnPageChangeListener {

    private final CollectionListActivity activity;
    private final ViewPager.OnPageChangeListener tabListener;

    TabPageListener(CollectionListActivity activity, PagerSlidingTabStrip tabStrip) {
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
        activity.selectSubject(CollectionListActivity.selectedSubject);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabListener.onPageScrollStateChanged(state);
    }
}
