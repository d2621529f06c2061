/*
 * Wraps the tab strip's own page listener so that ClipsActivity can add its own behaviour while
 * the strip still follows the pager; every callback is forwarded unchanged.
 */
package com.obbelix.bangbang.activity.composition;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * The pages of ClipsActivity move: the tabs follow, and a remove popup left open on either page
 * closes.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ClipsActivity activity;
    private final ViewPager.OnPageChangeListener tabs;

    TabPageChangeListener(ClipsActivity activity, PagerSlidingTabStrip tabStrip) {
        this.activity = activity;
        // Forwarding to the strip's inner PageChangeListener keeps the tab indicator moving with
        // the pages.
        this.tabs = tabStrip.new PageChangeListener();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabs.onPageSelected(position);
        // The popups of both fragments are dismissed on every page change, not just the popup of
        // the page that was left.
        activity.articleFragment.dismissPopup();
        activity.paragraphFragment.dismissPopup();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }
}
