/*
 * When the pager settles on a page, the tab strip is told first, then the old page's popup is
 * dismissed and the activity's current fragment and menu switch to the page at that position.
 */
package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * Makes the shown page the one that the clear
 * menu acts on.
 */
class TabPageChangeListener extends TabStripPageListener {

    private final FeedListActivity activity;

    TabPageChangeListener(FeedListActivity activity, PagerSlidingTabStrip tabStrip) {
        super(tabStrip);
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The current fragment is null before the first selection, so there is nothing to dismiss
        // then.
        if (activity.currentFragment != null) {
            activity.currentFragment.dismissPopup();
        }
        // Assumes fragments is indexed like the pager's pages.
        activity.currentFragment = activity.fragments.get(position);
        activity.updateMenu();
    }
}
