package com.obbelix.bangbang.pay.common;

public class OrderInfo {
    // 计费点
    public String goodsNo;
    // 支付 方式
    public String payType;
    // 当前页面的来源
    public String source;
    // 优惠卡券的id:
    public int cardCouponId;
}
