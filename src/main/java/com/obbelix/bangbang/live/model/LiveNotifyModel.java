package com.obbelix.bangbang.live.model;

/**
 * A notice of the live server about an order.
 */
public class LiveNotifyModel extends BaseModel {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
