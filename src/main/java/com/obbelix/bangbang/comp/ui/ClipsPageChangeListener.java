/*
 * Serves as CompClipsFragment's ViewPager listener and forwards every callback to the tab strip's
 * own PageListener, so the tabs keep following the pages. On a page change it also closes the
 * un-collect popup of both the composition and the paragraph list, then logs a page-view event for
 * the page shown.
 */
package com.obbelix.bangbang.comp.ui;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;

/**
 * The pages of CompClipsFragment move: the tabs follow, an open un-collect popup closes, and the
 * page shown is counted.
 */
class ClipsPageChangeListener implements ViewPager.OnPageChangeListener {
    private final CompClipsFragment fragment;
    private final ViewPager.OnPageChangeListener tabs;

    ClipsPageChangeListener(CompClipsFragment fragment, CommPagerSlidingTabStrip tabStrip) {
        this.fragment = fragment;
        // This is an inner PageListener bound to the strip. Forwarding to it keeps the strip's
        // indicator in step with the pager.
        this.tabs = tabStrip.new PageListener();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabs.onPageSelected(position);
        fragment.compositionFragment.dismissPopup();
        fragment.paragraphFragment.dismissPopup();
        // Position 1 counts as the paragraph page and every other position as the composition
        // page. Selecting page 0 therefore logs article_library_composite_pv.
        EventTracker.track(new UserEvent(position == 1
                ? "article_library_paragraph_pv" : "article_library_composite_pv"));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }
}
