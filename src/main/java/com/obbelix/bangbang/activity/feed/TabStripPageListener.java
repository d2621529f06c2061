/*
 * Forwards all three pager callbacks to a page listener owned by the tab strip, so the strip's
 * indicator follows scrolling and selection; subclasses override onPageSelected and call super
 * first to keep the strip in step.
 */
package com.obbelix.bangbang.activity.feed;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * Keeps the title bar's tabs following the pager; subclasses add what a newly shown page needs.
 */
abstract class TabStripPageListener implements ViewPager.OnPageChangeListener {

    private final ViewPager.OnPageChangeListener tabListener;

    TabStripPageListener(PagerSlidingTabStrip tabStrip) {
        // An inner-class listener bound to this strip instance.
        this.tabListener = tabStrip.new PageChangeListener();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabListener.onPageScrollStateChanged(state);
    }
}
