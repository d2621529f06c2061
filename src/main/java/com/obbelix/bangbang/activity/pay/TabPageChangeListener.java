package com.obbelix.bangbang.activity.pay;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * Keeps the tab strip of BuyClassActivity in step with its pager, and the page shown as the one
 * whose selection the pay buttons read.
 */
class TabPageChangeListener extends PagerSlidingTabStrip.PageChangeListener {

    private final BuyClassActivity activity;

    TabPageChangeListener(BuyClassActivity activity, PagerSlidingTabStrip tabStrip) {
        tabStrip.super();
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        activity.currentFragment = (BuyClassFragment) activity.fragments.get(position);
    }
}
