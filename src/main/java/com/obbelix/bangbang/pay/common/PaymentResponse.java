/*
 * Server reply to an order submission with the order number and pay string; WechatPayProcessor
 * also checks the isSuccess and getMsg it inherits from BBObject.
 */
package com.obbelix.bangbang.pay.common;

import com.obbelix.bangbang.comm.model.BBObject;

public class PaymentResponse extends BBObject {

    private String orderNo;
    // 统一支付串, 为实际支付调用所需参数
    private String payStr;


    public String getOrderNo() {
        return orderNo;
    }

    public String getPayStr() {
        return payStr;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayStr(String payStr) {
        this.payStr = payStr;
    }

}
