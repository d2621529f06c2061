/*
 * Forwards every pager callback to the tab strip's own PageListener so the strip keeps tracking
 * the pager. On a page change it also closes the old tab's popup menu, records the new tab as the
 * main fragment's currentFragment and refreshes the menu state.
 */
package com.obbelix.bangbang.history.ui;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;

/**
 * Keeps the tab strip following the pager and makes the shown tab the one that the clear menu
 * acts on.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final HistoryListMainFragment fragment;
    private final ViewPager.OnPageChangeListener tabListener;

    PageChangeListener(HistoryListMainFragment fragment, CommPagerSlidingTabStrip tabStrip) {
        this.fragment = fragment;
        this.tabListener = tabStrip.new PageListener();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabListener.onPageSelected(position);
        // Null-checked because no tab may have been recorded yet.
        if (fragment.currentFragment != null) {
            fragment.currentFragment.dismissPopupMenu();
        }
        // position indexes the fragments list directly, so that list must be in the pager's page
        // order.
        fragment.currentFragment = fragment.fragments.get(position);
        fragment.updateMenuState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabListener.onPageScrollStateChanged(state);
    }
}
