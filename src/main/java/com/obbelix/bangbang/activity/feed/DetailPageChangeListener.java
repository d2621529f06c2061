package com.obbelix.bangbang.activity.feed;

import android.support.v4.view.ViewPager;

/**
 * Keeps the knowledge point pager's current page, which the remove menu acts on.
 */
class DetailPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final TestCenterDetailListActivity activity;

    DetailPageChangeListener(TestCenterDetailListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.position = position;
    }
}
