/*
 * Serializable holder for a system notification: a numeric code, a message text, and the order
 * number that a submit-order event returns. Every member is a plain getter or setter with no
 * checks.
 */
package com.obbelix.bangbang.live.model;

import java.io.Serializable;

/**
 * @Description 系统通知消息实体类
 */

public class NotificationModel implements Serializable {
    private int code;
    private String msg;
    /**
     * 提交订单事件返回的参数
     */
    private String orderNo;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
