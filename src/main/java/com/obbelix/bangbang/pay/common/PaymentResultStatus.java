package com.obbelix.bangbang.pay.common;

/**
 * 支付状态
 */
public enum PaymentResultStatus {

    // 成功
    SUCCESS,

    /**
     * 失败
     */
    FAILED,
    /**
     * 用户取消支付
     */
    CANCELLED

}
