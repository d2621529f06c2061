/*
 * Carries BaseModel's code and error message plus an order number and the id and name of the tc
 * assigned to it, all through plain getters and setters.
 */
package com.obbelix.bangbang.live.model;

/**
 * 订单分配TC老师后的通知信息
 */
public class AssignOrderNotifyModel extends BaseModel {
    private String orderNo;
    private int tcId;
    private String tcName;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getTcId() {
        return tcId;
    }

    public void setTcId(int tcId) {
        this.tcId = tcId;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

}
