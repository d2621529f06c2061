package com.obbelix.bangbang.activity.setting;

import android.view.View;

import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.net.ApiRequest;

import java.util.List;

/**
 * Hears the coupon list of CardCouponsActivity: fills the adapter, or shows the empty layout when
 * the user has no coupon; a failed request offers a reload.
 */
class CardCouponsListener extends ApiRequest.Listener<CardCouponsBean> {

    private final CardCouponsActivity activity;

    CardCouponsListener(CardCouponsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(CardCouponsBean bean) {
        if (activity.isPageFinishing()) {
            return;
        }
        if (bean == null || !bean.isSuccess()) {
            onErrorResponse((Exception) null);
            return;
        }
        activity.loadingView.setVisibility(View.GONE);
        List<CardCouponsBean.CardCouponBean> cards = bean.getList();
        activity.adapter.setCards(cards);
        activity.noCardLayout.setVisibility(cards == null || cards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (!activity.isPageFinishing()) {
            activity.loadingView.showNoNetwork();
        }
    }
}
