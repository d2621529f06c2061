/*
 * Presenter callbacks; a false hideSoftInput makes the presenter discard the loaded coupons.
 */
package com.obbelix.bangbang.pay.couponmodel;

import com.obbelix.bangbang.comm.model.CardCouponsBean.CardCouponBean;

import java.util.List;

public interface CardCouponView {
    void onCouponsLoaded(List<CardCouponBean> coupons);

    boolean hideSoftInput();
}
