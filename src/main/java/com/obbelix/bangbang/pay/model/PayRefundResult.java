/*
 * Server model with one message text, which starts as an empty string rather than null.
 */
package com.obbelix.bangbang.pay.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class PayRefundResult extends BBObject {
    public String refundText = ""; // 退款成功失败的提示

}
