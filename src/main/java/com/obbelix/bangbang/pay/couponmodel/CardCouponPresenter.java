/*
 * Fetches the coupons for a goods number from "pay_10007", caches the list and the server's
 * recommended coupon id, and hands the list to the CardCouponView. getCouponAt, getCoupons and
 * getRecommendedCoupon read from that cache, so they return null until a successful load fills it.
 * Each later successful load overwrites both cached values.
 */
package com.obbelix.bangbang.pay.couponmodel;

import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.comm.model.CardCouponsBean.CardCouponBean;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardCouponPresenter implements CardCouponSource {

    private List<CardCouponBean> coupons;

    private CardCouponView view;

    /**
     * Holds the id of the server-recommended coupon, which stays 0 until a load succeeds.
     */
    private int recommendId;

    public CardCouponPresenter(CardCouponView view) {
        this.view = view;
    }

    /**
     * Scans the list in order and returns the first coupon whose id matches, or null when the list
     * is not loaded or nothing matches.
     */
    private CardCouponBean findCouponById(int id) {
        if (coupons != null) {
            for (CardCouponBean coupon : coupons) {
                if (coupon.getId() == id) {
                    return coupon;
                }
            }
        }
        return null;
    }

    @Override
    public CardCouponBean getCouponAt(int position) {
        // A position at or past the list size, or a list that is not loaded yet, yields null
        // instead of throwing.
        return coupons != null && coupons.size() > position ? coupons.get(position) : null;
    }

    @Override
    public List<CardCouponBean> getCoupons() {
        return coupons;
    }

    @Override
    public void loadCoupons(String goodsNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("goodsNo", goodsNo);
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("pay_10007"),
                params, new ObbelixResponse<CardCouponsBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onExcepetion(String msg) {
                        APPUtil.showToast(msg);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onResponse(CardCouponsBean respons) {
                        handleResponse(respons);
                    }

                    private void handleResponse(CardCouponsBean respons) {
                        // hideSoftInput is called first on every response, even a null one, and a
                        // false return drops the response entirely.
                        if (view.hideSoftInput() && respons != null) {
                            if (!respons.isSuccess()) {
                                APPUtil.showToast(respons.getMsg());
                            } else {
                                // The cache is replaced with the server list as given, and
                                // recommendId is updated in the same step, so both always come
                                // from one response.
                                coupons = respons.getList();
                                recommendId = respons.getRecommend();
                                view.onCouponsLoaded(coupons);
                            }
                        }
                    }
                }));
    }

    @Override
    public CardCouponBean getRecommendedCoupon() {
        // The recommended coupon is returned only when its status is 0. For example, recommend 7
        // with a matching coupon of status 1 gives null, as does a recommend id that is not in the
        // list.
        CardCouponBean coupon = findCouponById(recommendId);
        if (coupon != null && coupon.getStatus() == 0) {
            return coupon;
        }
        return null;
    }

}
