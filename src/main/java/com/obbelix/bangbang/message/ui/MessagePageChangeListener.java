/*
 * Wraps the tab strip's own PageListener so that the pager needs only this one listener. Every
 * scroll, selection and scroll-state event is forwarded to the strip. On selection it also sets
 * the fragment's currentPage and calls handlePageSelected.
 */
package com.obbelix.bangbang.message.ui;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;

import java.lang.ref.WeakReference;

/**
 * Keeps the tab strip following the pager (this listener takes the strip's place on the pager)
 * and tells the page which tab is shown.
 */
final class MessagePageChangeListener implements ViewPager.OnPageChangeListener {

    private final WeakReference<MessageFragment> fragmentRef;
    private final ViewPager.OnPageChangeListener tabListener;

    MessagePageChangeListener(MessageFragment fragment, CommPagerSlidingTabStrip tabStrip) {
        fragmentRef = new WeakReference<MessageFragment>(fragment);
        // Builds an instance of the strip's inner PageListener class, bound to this strip.
        tabListener = tabStrip.new PageListener();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The strip is updated even when the fragment has already been collected.
        tabListener.onPageSelected(position);
        MessageFragment fragment = fragmentRef.get();
        if (fragment != null) {
            // currentPage is set before handlePageSelected runs, so that method sees the new page.
            fragment.currentPage = position;
            fragment.handlePageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabListener.onPageScrollStateChanged(state);
    }
}
