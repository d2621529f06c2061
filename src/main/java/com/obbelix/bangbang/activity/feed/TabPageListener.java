/*
 * Each newly selected tab is passed to the tab strip, then the collection screen reapplies the
 * subject held in its static selectedSubject, so the page just shown is filtered like the others.
 */
package com.obbelix.bangbang.activity.feed;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * Filters the newly shown tab by the chosen subject.
 */
class TabPageListener extends TabStripPageListener {

    private final CollectionListActivity activity;

    TabPageListener(CollectionListActivity activity, PagerSlidingTabStrip tabStrip) {
        super(tabStrip);
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        activity.selectSubject(CollectionListActivity.selectedSubject);
    }
}
