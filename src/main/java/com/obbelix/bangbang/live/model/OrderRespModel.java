/*
 * Holds the order number returned after a question is submitted, as one string field added to
 * BaseModel.
 */
package com.obbelix.bangbang.live.model;

/**
 * @desc 提交问题返回Model
 */

public class OrderRespModel extends BaseModel {
    /**
     * 订单号
     */
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
