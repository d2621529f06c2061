/*
 * Event posted on EventBus with the coupon id when a server accepts an order that used a coupon.
 */
package com.obbelix.bangbang.pay.common;

public class PaymentAddEvent {

    private int couponId;

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }
}
