/*
 * Carries the text of the reply to a refund request, which starts empty rather than null.
 */
package com.obbelix.bangbang.model;

/**
 * 
 * 申请退款结果
 * 
 */

public class RefundResult extends BBObject {

    private static final long serialVersionUID = -791039442710920791L;

    public String refundText = "";

}
