/*
 * Server model holding only an integer order status; nothing here interprets its values.
 */
package com.obbelix.bangbang.pay.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class PayOrderStatus extends BBObject{
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
