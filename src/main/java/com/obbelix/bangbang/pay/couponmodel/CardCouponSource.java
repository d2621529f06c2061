/*
 * Operations a coupon picker uses: an asynchronous load by goods id and cached lookups of the
 * coupons and the recommended one.
 */
package com.obbelix.bangbang.pay.couponmodel;

import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.comm.model.CardCouponsBean.CardCouponBean;

import java.util.List;

public interface CardCouponSource {
    CardCouponBean getCouponAt(int position);

    List<CardCouponBean> getCoupons();

    void loadCoupons(String goodsId);

    CardCouponsBean.CardCouponBean getRecommendedCoupon();
}
