/*
 * Adds a single order-number string, with a getter and setter, to BaseModel for this notification.
 */
package com.obbelix.bangbang.live.model;

/**
 * @desc 直播
 */
public class PeerDisconnectNotifyModel extends BaseModel {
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
