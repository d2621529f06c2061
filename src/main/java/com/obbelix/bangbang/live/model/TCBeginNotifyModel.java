/*
 * Serializable holder for the order number carried by the notice that a teacher is connecting.
 */
package com.obbelix.bangbang.live.model;

import java.io.Serializable;

/**
 * @Description 老师端通知, 老师正在连接, 稍后上课
 */

public class TCBeginNotifyModel implements Serializable {

    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
