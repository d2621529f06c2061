package com.obbelix.bangbang.activity.pay;

import com.obbelix.bangbang.views.PagerSlidingTabStrip;

/**
 * Keeps the tab strip of BuyClassPayActivity in step with its pager; the page shown loads its pay
 * code if it has none yet.
 */
class PayPageChangeListener extends PagerSlidingTabStrip.PageChangeListener {

    private final BuyClassPayActivity activity;

    PayPageChangeListener(BuyClassPayActivity activity, PagerSlidingTabStrip tabStrip) {
        tabStrip.super();
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        activity.fragments.get(position).refreshQrcode();
    }
}
